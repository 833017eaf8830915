// Stand-in for the IntelliJ Platform's promises, on a CompletableFuture.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

/**
 * Only onSuccess and onError here; the platform's Promise also has members such as then and
 * onProcessed.
 */
interface Promise<T> {
    fun onSuccess(handler: Consumer<in T>): Promise<T>
    fun onError(handler: Consumer<in Throwable>): Promise<T>
}

open class AsyncPromise<T> : CompletableFuture<T>(), Promise<T> {
    override fun onSuccess(handler: Consumer<in T>) = apply { thenAccept(handler) }
    override fun onError(handler: Consumer<in Throwable>) = apply { exceptionally { handler.accept(it); null } }
    fun setResult(result: T) { complete(result) }

    fun setError(error: Throwable) {
        if (shouldLogErrors()) error.printStackTrace()
        completeExceptionally(error)
    }

    protected open fun shouldLogErrors() = true
}
