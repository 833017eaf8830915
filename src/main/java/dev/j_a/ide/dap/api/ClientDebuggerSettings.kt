package dev.j_a.ide.dap.api

import com.intellij.xdebugger.frame.presentation.XValuePresentation.XValueTextRenderer
import javax.swing.Icon
import org.eclipse.lsp4j.debug.Variable

/** How the debugger renders a server's variables and what it offers for them. */
open class ClientDebuggerSettings {
    open val variableRendering = DebuggerVariableRendering()
    open val frameView = DebuggerFrameView()

    /** A variable's icon, type and value as the tree shows them. */
    open class DebuggerVariableRendering {
        open fun getIcon(variable: Variable): Icon? = null
        // These are exact, case-sensitive matches; a null type is neither a string nor a number.
        open fun isStringVariableType(variable: Variable) = variable.type in listOf("string", "str")
        open fun isNumericVariableType(variable: Variable) = variable.type in listOf("number", "int", "float", "double")
        open fun renderVariableValue(renderer: XValueTextRenderer, variable: Variable) = renderer.renderValue(variable.value)
        open fun getTypeName(variable: Variable): String? = variable.type
    }

    /** What the frame view offers for a variable, from its presentation hint. */
    open class DebuggerFrameView {
        /**
         * False when there is no hint or the hint is not marked lazy.
         */
        open fun showEvaluateOnDemand(variable: Variable) = variable.presentationHint?.lazy == true
        /**
         * Editable unless the attributes hold "readOnly"; no hint or no attributes also means
         * editable.
         */
        open fun isSetExpressionSupported(variable: Variable) = variable.presentationHint?.attributes?.contains("readOnly") != true
        /**
         * Follows setExpression, so overriding that one changes both.
         */
        open fun isSetVariableSupported(variable: Variable) = isSetExpressionSupported(variable)
    }
}
