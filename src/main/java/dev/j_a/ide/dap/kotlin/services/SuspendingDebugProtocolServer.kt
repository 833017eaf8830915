/*
 * Exposes the server's three stepping requests as suspending calls; each suspends until the
 * server's future completes and rethrows that future's failure.
 */
package dev.j_a.ide.dap.kotlin.services

import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.NextArguments
import org.eclipse.lsp4j.debug.StepInArguments
import org.eclipse.lsp4j.debug.StepOutArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/** The debug server's requests as suspending calls. */
class SuspendingDebugProtocolServer<T : IDebugProtocolServer>(val server: T) {
    suspend fun next(args: NextArguments) = server.next(args).await()
    suspend fun stepIn(args: StepInArguments) = server.stepIn(args).await()
    suspend fun stepOut(args: StepOutArguments) = server.stepOut(args).await()
}
