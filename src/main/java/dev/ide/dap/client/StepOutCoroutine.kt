package dev.ide.dap.client

import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.StepOutArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Sends a stepOut request, targeting the suspended thread when the context is paused and knows it.
 */
internal class StepOutCoroutine(private val suspendContext: XSuspendContext) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
  override suspend fun invoke(receiver: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
    val args = StepOutArguments()
    val context = suspendContext as DebugSuspendContext
    if (context.isPaused && context.threadId != null) args.threadId = context.threadId
    receiver.stepOut(args)
  }
}
