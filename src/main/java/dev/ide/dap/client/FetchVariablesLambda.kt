/*
 * Fetches the variables of one DAP container reference and shows each as a VariableValue child of
 * an IDE debugger tree node. There are two paths: loadVariables suspends on the server's future
 * and adds the children itself, while Request goes through DebugRequest, adding children on
 * success or an error message on failure. Both paths share the same helpers for building the
 * request and the children.
 */
package dev.ide.dap.client

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.VariablesArguments
import org.eclipse.lsp4j.debug.VariablesResponse
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Loads the variables of the session's current stack frame into [node].
 * The server handed to [invoke] is not used.
 */
internal class FetchVariablesLambda(
    private val session: DapDebugSession,
    private val node: XCompositeNode,
) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
    /**
     * Session state is read when the lambda runs, so the current frame and scope at that moment
     * are used; true marks this as the node's final batch.
     */
    override suspend fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        DapDebugSession.loader.loadVariables(
            session.configuration(),
            node,
            session.stackFrame(),
            session.scope().variablesReference,
            true,
        )
    }
}

/** Loads a container's variables into a tree node, each child knowing its container's reference. */
internal object FetchVariables {
    suspend fun loadVariables(configuration: DebugServerConfiguration<*>, node: XCompositeNode, frame: StackFrame, variablesReference: Int, last: Boolean) {
        // A failed future rethrows here, so the node gets no children.
        val response = configuration.server.variables(arguments(variablesReference)).await()
        node.addChildren(children(configuration, frame, response, variablesReference), last)
    }

    /**
     * Only the reference is set; filter and paging stay unset.
     */
    private fun arguments(variablesReference: Int) = VariablesArguments().also { it.variablesReference = variablesReference }

    /**
     * Children keep the server's order, and each also gets the container reference it came from.
     */
    private fun children(configuration: DebugServerConfiguration<*>, frame: StackFrame, response: VariablesResponse, variablesReference: Int) =
        XValueChildrenList().apply { response.variables.forEach { add(VariableValue(configuration, frame, it, variablesReference)) } }

    /** Loads the children of an expanded variable. */
    class Request(private val node: XCompositeNode, private val variablesReference: Int) : DebugRequest<IDebugProtocolServer, Unit, VariablesResponse>() {
        override val friendlyName get() = "Loading variables"
        override val request get() = server.variables(arguments(variablesReference))

        override fun onSuccess(response: VariablesResponse, progressIndicator: ProgressIndicator) {
            // Throws if the request runs without a debug session.
            val session = xDebugSession!!
            node.addChildren(children(session.configuration(), session.stackFrame(), response, variablesReference), true)
        }

        /**
         * A null message is shown as the text "null".
         */
        override fun onError(error: Throwable, progressIndicator: ProgressIndicator) = node.setErrorMessage("${error.message}")
    }
}
