// The start. Stand-ins for IntelliJ's debugger window, as typed commands over the client's real session,
// and for a debug adapter.
package ide

import com.google.gson.*
import com.intellij.openapi.editor.TextAttributesKey
import com.intellij.xdebugger.*
import com.intellij.xdebugger.frame.*
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import dev.ide.dap.client.DapDebugSession
import dev.j_a.ide.dap.api.DebugServerConfiguration
import java.io.File
import java.util.concurrent.*
import java.util.concurrent.CompletableFuture.*
import javax.swing.Icon
import kotlin.concurrent.thread
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.*

fun main(args: Array<String>) {
    val console = DebuggerConsole(File(args[0]))
    generateSequence(::readLine).forEach { println(console.run(it)) }
}

/** Runs a command: vars, expand NAME, full NAME, set NAME VALUE, goto NAME, next, step or out. */
internal class DebuggerConsole(file: File) {
    private val server = Adapter(file)
    private val stops = LinkedBlockingQueue<XSuspendContext>()
    private val session = DapDebugSession(DebugServerConfiguration(server, server.initialize(null).get()), stops::put)
        .also { server.client = it }
    private var stop = server.launch(null).let { stops.take() }

    fun run(command: String): String {
        val (verb, name, value) = "$command  ".split(" ", limit = 3)
        if (verb == "vars") return list(session::computeChildren)
        mapOf("next" to session::startStepOver, "step" to session::startStepInto, "out" to session::startStepOut)[verb]?.let {
            it(stop)
            stop = stops.take()
            return session.stackFrame().let { "stopped in ${it.name} at line ${it.line}" }
        }
        val node = node(name) ?: return "no variable '$name'"
        return when (verb) {
            "expand" -> list(node::computeChildren)
            "full" -> Answer(node).evaluator?.let { e -> Answer().also { e.startEvaluation(it) }.get() } ?: "no full value"
            "set" -> node.getModifier()?.let { m -> Answer().also { m.setValue(XExpression(value.trim()), it) }.get() } ?: "not settable"
            "goto" -> Answer().also { node.computeSourcePosition(it) }.get()
            else -> "unknown command '$verb'"
        }
    }

    private fun list(load: (XCompositeNode) -> Unit) =
        Answer().also(load).let { answer -> answer.get().ifEmpty { answer.children.joinToString("\n") { Answer(it).text } } }

    /** The variable at a dotted path from the locals, such as user.age. */
    private fun node(path: String, load: (XCompositeNode) -> Unit = session::computeChildren): XNamedValue? =
        Answer().also(load).also { it.get() }.children.firstOrNull { it.name == path.substringBefore('.') }
            ?.let { if ('.' in path) node(path.substringAfter('.'), it::computeChildren) else it }

    /** Answers every callback of the tree with the text that the console prints. */
    private class Answer(value: XNamedValue? = null) : CompletableFuture<String>(), XCompositeNode, XValueNode, XNavigatable,
        XValueModifier.XModificationCallback, XFullValueEvaluator.XFullValueEvaluationCallback, XValuePresentation.XValueTextRenderer {
        val children = XValueChildrenList()
        val text = StringBuilder(value?.name ?: "")
        var evaluator: XFullValueEvaluator? = null

        init { value?.computePresentation(this, XValuePlace.TREE) }

        override fun addChildren(children: XValueChildrenList, last: Boolean) {
            this.children += children
            if (last) complete("")
        }

        override fun setErrorMessage(message: String) = errorOccurred(message)
        override fun errorOccurred(message: String) { complete("error: $message") }
        override fun valueModified() { complete("ok") }
        override fun evaluated(value: String) { complete(value) }
        override fun setSourcePosition(position: XSourcePosition?) { complete("$position") }

        override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) {
            text.append(": ${presentation.getType()} = ")
            presentation.renderValue(this)
            if (hasChildren) text.append(" [+]")
        }

        override fun setFullValueEvaluator(evaluator: XFullValueEvaluator) {
            this.evaluator = evaluator
            text.append(" [full]")
        }

        override fun renderValue(value: String) { text.append(value) }
        override fun renderValue(value: String, key: TextAttributesKey) = renderValue("\"$value\"")
        override fun renderNumericValue(value: String) = renderValue(value)
        override fun renderSpecialSymbol(symbol: String) = renderValue(symbol)
    }
}

/** Its debuggee: thread 1, stopped with the JSON object's members as locals (reference 1); objects are containers. */
private class Adapter(private val file: File) : IDebugProtocolServer {
    lateinit var client: IDebugProtocolClient
    private val locals = JsonParser.parseString(file.readText()).asJsonObject
    private val containers = mutableListOf(locals)
    private val stops = mutableListOf<String>()

    override fun initialize(args: InitializeRequestArguments?) =
        answer { Capabilities().apply { supportsSetVariable = true; supportsSetExpression = true; supportsLoadedSourcesRequest = true } }

    override fun launch(args: Map<String, Any>?) = stop("launch")
    override fun next(args: NextArguments) = stop("next")
    override fun stepIn(args: StepInArguments) = stop("stepIn")
    override fun stepOut(args: StepOutArguments) = stop("stepOut")

    private fun stop(name: String): CompletableFuture<Void> {
        stops += name
        thread { client.stopped(StoppedEventArguments().apply { reason = "step"; threadId = 1 }) }
        return completedFuture(null)
    }

    /**
     * Ignores the thread and paging arguments and gives one frame, named after the last stop,
     * whose line is the number of stops so far; in DAP the answer holds the frames of the
     * requested thread.
     */
    override fun stackTrace(args: StackTraceArguments) =
        answer { StackTraceResponse().apply { stackFrames = arrayOf(StackFrame().apply { name = stops.last(); line = stops.size }) } }
    /**
     * Ignores frameId and always gives one scope, reference 1, for the top-level locals; in DAP
     * the scopes belong to the requested frame.
     */
    override fun scopes(args: ScopesArguments) =
        answer { ScopesResponse().apply { scopes = arrayOf(Scope().apply { variablesReference = 1 }) } }
    override fun loadedSources(args: LoadedSourcesArguments) =
        answer { LoadedSourcesResponse().apply { sources = arrayOf(Source().apply { path = file.absolutePath; sourceReference = 1 }) } }

    override fun variables(args: VariablesArguments) = answer {
        val container = containers[args.variablesReference - 1]
        VariablesResponse().apply { variables = container.entrySet().map { variable(it.key, it.value, container === locals) }.toTypedArray() }
    }

    override fun setVariable(args: SetVariableArguments) =
        answer { SetVariableResponse().apply { value = set(containers[args.variablesReference - 1], args.name, args.value) } }
    /**
     * Takes the expression only as a top-level local's name, so a dotted path fails through
     * require; DAP's setExpression accepts any assignable expression.
     */
    override fun setExpression(args: SetExpressionArguments) =
        answer { SetExpressionResponse().apply { value = set(locals, args.expression, args.value) } }
    /**
     * Looks the expression up as a top-level local and ignores frameId and context; DAP evaluates
     * it as an expression in that frame.
     */
    override fun evaluate(args: EvaluateArguments) =
        answer { EvaluateResponse().apply { result = text(locals[args.expression]) } }

    private fun set(container: JsonObject, name: String, value: String): String {
        require(container.has(name)) { "no variable $name" }
        return text(JsonParser.parseString(value).also { container.add(name, it) })
    }

    private fun variable(name: String, json: JsonElement, local: Boolean) = Variable().also {
        it.name = name
        it.value = text(json)
        if (it.value.length > 20) {
            it.value = it.value.take(20) + "…"
            it.presentationHint = VariablePresentationHint().apply { lazy = true }
        }
        it.type = when ("$json"[0]) { '"' -> "string"; '{' -> "object"; '[' -> "array"; 'n' -> "null"; 't', 'f' -> "boolean"; else -> "number" }
        if (json is JsonObject) it.variablesReference = containers.apply { add(json) }.size
        if (local) { it.evaluateName = name; it.declarationLocationReference = 1 }
    }

    private fun text(json: JsonElement) = (json as? JsonPrimitive)?.takeIf { it.isString }?.asString ?: "$json"

    private fun <T> answer(block: () -> T): CompletableFuture<T> = runCatching(block).fold({ completedFuture(it) }, { failedFuture(it) })
}
