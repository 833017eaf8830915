/*
 * Shows one debug-adapter variable as a node in the debugger tree: it draws the value, loads
 * children, offers editing and jumps to where the variable is declared. Children are fetched by
 * the variable's variablesReference. Editing uses set-expression, which targets the evaluate name
 * in the frame, or set-variable, which targets the name inside the container given by
 * containerReference. Navigation asks the server for loaded sources, picks the one whose
 * sourceReference matches the variable's declarationLocationReference, and lets the session
 * resolve a position. Both modifiers report their outcome through answer.
 */
package dev.ide.dap.client

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueModifier
import com.intellij.xdebugger.frame.XValueModifier.XModificationCallback
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace

import dev.j_a.ide.dap.api.DebugServerConfiguration

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.debug.LoadedSourcesArguments
import org.eclipse.lsp4j.debug.SetExpressionArguments
import org.eclipse.lsp4j.debug.SetVariableArguments
import org.eclipse.lsp4j.debug.Source
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * containerReference is read only by VariableModifier, as the variablesReference of the container
 * that holds this variable.
 */
internal class VariableValue(
    private val configuration: DebugServerConfiguration<*>,
    private val frame: StackFrame,
    private val variable: Variable,
    private val containerReference: Int
) : XNamedValue(variable.name) {

    /**
     * Built once per node from the variable, then reused on every computePresentation call.
     */
    private val presentation = VariableValuePresentation(configuration, variable)

    override fun canNavigateToTypeSource() = false

    override fun computePresentation(node: XValueNode, place: XValuePlace) {
        val icon = configuration.profileState.debuggerSettings.variableRendering.getIcon(variable)
        // The third argument makes the node expandable only for a positive variablesReference, so
        // a reference of 0 shows a leaf with no expander.
        node.setPresentation(icon, presentation, variable.variablesReference > 0)

        // Without an evaluate name there is nothing to evaluate on demand
        variable.evaluateName ?: return

        // The frame view settings decide whether the full value is offered on demand
        val showFullEvaluator = configuration
            .profileState.debuggerSettings.frameView.showEvaluateOnDemand(variable)

        if (showFullEvaluator) {
            node.setFullValueEvaluator(FullValueEvaluator(configuration, frame, variable))
        }
    }

    override fun getEvaluationExpression(): String? =
        variable.evaluateName

    override fun computeChildren(node: XCompositeNode) {
        // Uses the same test as the expander: a positive reference sends a FetchVariables request,
        // anything else adds an empty list marked last so the node stops loading.
        if (variable.variablesReference > 0) {
            configuration.sendRequest {
                FetchVariables.Request(node, variable.variablesReference)
            }
        } else {
            node.addChildren(XValueChildrenList.EMPTY, true)
        }
    }

    override fun getModifier(): XValueModifier? {
        val frameView = configuration.profileState.debuggerSettings.frameView
        // The capability must be exactly true, so a null supportsSetExpression counts as
        // unsupported, and an evaluate name must exist to build the request.
        val isSetExpressionEnabled = configuration.serverCapabilities.supportsSetExpression == true &&
                frameView.isSetExpressionSupported(variable) &&
                variable.evaluateName != null

        // Set-variable is only offered for leaves: a variable with reference 0 qualifies, while
        // one with reference 7 has children and does not.
        val isSetVariableEnabled = configuration.serverCapabilities.supportsSetVariable == true &&
                frameView.isSetVariableSupported(variable) &&
                variable.variablesReference == 0

        // When both paths are enabled, set-expression is checked first and wins.
        if (isSetExpressionEnabled) {
            return ExpressionModifier(configuration, frame, variable)
        }

        if (isSetVariableEnabled) {
            return VariableModifier(configuration, containerReference, variable)
        }

        return null
    }

    override fun canNavigateToSource(): Boolean =
        // Can navigate to source if we have a reference
        variable.declarationLocationReference != null

    override fun computeSourcePosition(navigatable: XNavigatable) {
        val reference = variable.declarationLocationReference
        if (reference == null) {
            navigatable.setSourcePosition(null)
        } else {
            configuration.sendRequest {
                SourcePositionRequest(navigatable, this@VariableValue, reference)
            }
        }
    }

    companion object {
        /**
         * Carries the navigatable and the requested reference so the reply can be matched back to
         * this variable.
         */
        private data class SourcePositionRequest(
            val navigatable: XNavigatable,
            private val variableValue: VariableValue,
            private val locationReference: Int
        ) : DebugRequest<IDebugProtocolServer, Unit, Source>() {
            override val friendlyName: String
                get() = "::LOADING::"
            /**
             * Lists all loaded sources with default arguments and keeps the first whose
             * sourceReference equals locationReference, or null when none matches.
             */
            override val request: CompletableFuture<Source>
                get() = server.loadedSources(LoadedSourcesArguments())
                    .thenApply { loadedSources ->
                        loadedSources.sources.firstOrNull { source ->
                            source.sourceReference == locationReference
                        }
                    }

            /**
             * Failures are swallowed, so the navigatable is left without a position.
             */
            override fun onError(error: Throwable, progressIndicator: ProgressIndicator) = Unit

            override fun onSuccess(response: Source, progressIndicator: ProgressIndicator) {
                // The position is applied only if the variable's declarationLocationReference
                // still equals the requested one; otherwise the callback returns without setting
                // anything.
                xDebugSession?.resolve(variableValue, response) { position ->
                    variableValue.variable.declarationLocationReference?.takeIf { it == locationReference }
                        ?: return@resolve

                    navigatable.setSourcePosition(position)
                }
            }

            override fun whenDone(progressIndicator: ProgressIndicator) {
                progressIndicator.stop()
            }
        }
    }
}

/** Sets a variable by set-expression on its evaluate name, in its frame. */
internal class ExpressionModifier(private val configuration: DebugServerConfiguration<*>, private val frame: StackFrame, private val variable: Variable) : XValueModifier() {
    /**
     * frameId scopes the assignment to this frame, and the target is the evaluate name rather than
     * the display name.
     */
    override fun setValue(expression: XExpression, callback: XModificationCallback) = configuration.server.setExpression(
        SetExpressionArguments().also { it.expression = variable.evaluateName; it.value = expression.expression; it.frameId = frame.id }
    ).answer(callback)
}

/** Sets a variable by set-variable on its name, in its container. */
internal class VariableModifier(private val configuration: DebugServerConfiguration<*>, private val variablesReference: Int, private val variable: Variable) : XValueModifier() {
    /**
     * Addresses the variable by its name inside the container reference passed in at construction.
     */
    override fun setValue(expression: XExpression, callback: XModificationCallback) = configuration.server.setVariable(
        SetVariableArguments().also { it.variablesReference = variablesReference; it.name = variable.name; it.value = expression.expression }
    ).answer(callback)
}

/**
 * The future's result is ignored: a normal completion calls valueModified, and an error calls
 * errorOccurred with its message, which becomes the text "null" when the message is null.
 */
private fun CompletableFuture<*>.answer(callback: XModificationCallback) {
    whenComplete { _, error -> if (error == null) callback.valueModified() else callback.errorOccurred("${error.message}") }
}
