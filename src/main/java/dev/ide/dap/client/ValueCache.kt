/*
 * Fetches a variable's untruncated text by evaluating its evaluateName in the given frame with the
 * clipboard context, and bridges the server's CompletableFuture into a platform Promise.
 */
package dev.ide.dap.client

import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.jetbrains.concurrency.Promise

/** Loads the full values of variables from the debug server. */
class ValueCache(private val server: IDebugProtocolServer) {
    fun loadFullValue(frame: StackFrame, variable: Variable): Promise<String> {
        val promise = SilentPromise<String>()
        val args = EvaluateArguments().also { it.expression = variable.evaluateName; it.frameId = frame.id; it.context = "clipboard" }
        server.evaluate(args).whenComplete { response, error ->
            if (error == null) promise.setResult(response.result) else promise.setError(error)
        }
        // Returned at once, before the server answers; callers attach handlers to receive the text
        // or the error.
        return promise
    }
}
