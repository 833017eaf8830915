/*
 * Acts as the protocol client for one debug run. On each stopped event it fetches the stopped
 * thread's stack trace, then the top frame's scopes, stores the first of each, and only then hands
 * a paused suspend context to positionReached. Tree and stepping calls pass request objects to the
 * configuration's sendRequest, which executes any DebugRequest they yield with this session
 * attached.
 */
package dev.ide.dap.client

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.api.DebugServerConfiguration
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.Scope
import org.eclipse.lsp4j.debug.ScopesArguments
import org.eclipse.lsp4j.debug.Source
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.StoppedEventArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient

/** The debug protocol client: follows the server's stops and starts the tree's and the stepping requests. */
internal class DapDebugSession(
    private val configuration: DebugServerConfiguration<*>,
    private val positionReached: (XSuspendContext) -> Unit,
) : IDebugProtocolClient {
    /**
     * Both are lateinit, so stackFrame() or scope() throws until the first stopped handler has
     * stored them; each later stop overwrites them.
     */
    private lateinit var frame: StackFrame
    private lateinit var scope: Scope

    /**
     * Registering here is what lets sendRequest pass this session to each request it executes.
     */
    init { configuration.session = this }

    fun configuration() = configuration
    fun stackFrame() = frame
    fun scope() = scope

    override fun stopped(args: StoppedEventArguments) = configuration.sendRequest {
        frame = configuration.server.stackTrace(StackTraceArguments().also { it.threadId = args.threadId }).await().stackFrames[0]
        // Runs only after the frame is stored, since the scopes request needs frame.id.
        scope = configuration.server.scopes(ScopesArguments().also { it.frameId = frame.id }).await().scopes[0]
        // The console passes stops::put here, so its stepping commands return only after frame and
        // scope hold the new stop.
        positionReached(DebugSuspendContext(true, args.threadId))
    }

    fun computeChildren(node: XCompositeNode) = configuration.sendRequest(FetchVariablesLambda(this, node))
    fun startStepOver(context: XSuspendContext) = configuration.sendRequest(NextCoroutine(context))
    fun startStepInto(context: XSuspendContext) = configuration.sendRequest(StepInCoroutine(context))
    fun startStepOut(context: XSuspendContext) = configuration.sendRequest(StepOutCoroutine(context))

    /** Gives [callback] the start of [source]'s local file, or null. */
    fun resolve(value: VariableValue, source: Source, callback: (XSourcePosition?) -> Unit) = callback(
        XDebuggerUtil.getInstance().createPosition(source.path?.let { LocalFileSystem.getInstance().findFileByPath(it) }, 0)
    )

    companion object {
        val loader = FetchVariables
    }
}

/** Whether the debuggee is paused, and in which thread. */
internal class DebugSuspendContext(val isPaused: Boolean, val threadId: Int?) : XSuspendContext()
