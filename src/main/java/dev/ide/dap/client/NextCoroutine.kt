package dev.ide.dap.client

import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.NextArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Sends a next (step over) request, targeting the suspended thread when the context is paused and knows it.
 */
internal class NextCoroutine(private val suspendContext: XSuspendContext) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
  override suspend fun invoke(receiver: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
    val args = NextArguments()
    val context = suspendContext as DebugSuspendContext
    if (context.isPaused && context.threadId != null) args.threadId = context.threadId
    receiver.next(args)
  }
}
