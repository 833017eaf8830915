package dev.j_a.ide.dap.api

import dev.ide.dap.client.DapDebugSession
import dev.ide.dap.client.DebugRequest
import dev.ide.dap.client.ValueCache
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/** A debug server, what it can do, and how the debugger shows its answers. */
open class DebugServerConfiguration<T : IDebugProtocolServer>(
    val server: T,
    val serverCapabilities: Capabilities,
    val profileState: DebugProfileState = DebugProfileState(),
) {
    /**
     * Full values are loaded from the same server that answers the requests.
     */
    val marshaller = Marshaller(ValueCache(server))
    /**
     * Set by DapDebugSession's init; a request sent before that gets a null session.
     */
    internal var session: DapDebugSession? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    /** Runs [block] on a coroutine; a [DebugRequest] that it returns is then executed. */
    fun sendRequest(block: suspend (SuspendingDebugProtocolServer<out T>) -> Any?) {
        // Only a DebugRequest result is executed; any other value, such as Unit, is dropped.
        scope.launch {
            (block(SuspendingDebugProtocolServer(server)) as? DebugRequest<in T, *, *>)?.execute(server, session)
        }
    }
}

/** The settings of a debug run. */
open class DebugProfileState(val debuggerSettings: ClientDebuggerSettings = ClientDebuggerSettings())

/** Turns the server's answers into the debugger's values. */
class Marshaller(val valueCache: ValueCache)
