/*
 * Wraps one asynchronous server call. execute stores the server and session, creates a progress
 * indicator titled friendlyName, and sends the request future's outcome to onSuccess or onError,
 * then to whenDone.
 */
package dev.ide.dap.client

import com.intellij.openapi.progress.ProgressIndicator
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/** A request to the debug server, shown as progress; its answer goes to [onSuccess] or [onError]. */
abstract class DebugRequest<S : IDebugProtocolServer, T, R> {
    lateinit var server: S
    internal var xDebugSession: DapDebugSession? = null
    abstract val friendlyName: String
    abstract val request: CompletableFuture<R>
    abstract fun onSuccess(response: R, progressIndicator: ProgressIndicator): T
    abstract fun onError(error: Throwable, progressIndicator: ProgressIndicator): T
    open fun whenDone(progressIndicator: ProgressIndicator) {}

    internal fun execute(server: S, session: DapDebugSession?) {
        // Assigned before request is read, so a request getter may call server; before execute,
        // server is unset and reading it throws.
        this.server = server
        xDebugSession = session
        val progressIndicator = ProgressIndicator(friendlyName)
        request.whenComplete { response, error ->
            if (error == null) onSuccess(response, progressIndicator) else onError(error, progressIndicator)
            // Runs after either handler; the handlers' return values are dropped here.
            whenDone(progressIndicator)
        }
    }
}
