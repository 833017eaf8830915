package dev.ide.dap.client

import com.intellij.xdebugger.frame.XCompositeNode
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Loads the variables of the session's current stack frame into [node].
 * The server handed to [invoke] is not used.
 */
internal class FetchVariablesLambda(
    private val session: DapDebugSession,
    private val node: XCompositeNode,
) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
    override suspend fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        DapDebugSession.loader.loadVariables(
            session.configuration(),
            node,
            session.stackFrame(),
            session.variablesReference().variablesReference,
            true,
        )
    }
}
