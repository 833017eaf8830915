// Stand-in for the IntelliJ Platform's debugger tree API: only the members that the client calls.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import javax.swing.Icon

abstract class XNamedValue(val name: String) {
    abstract fun computePresentation(node: XValueNode, place: XValuePlace)
    abstract fun computeChildren(node: XCompositeNode)
    abstract fun getModifier(): XValueModifier?
    abstract fun getEvaluationExpression(): String?
    abstract fun canNavigateToSource(): Boolean
    abstract fun canNavigateToTypeSource(): Boolean
    abstract fun computeSourcePosition(navigatable: XNavigatable)
}

enum class XValuePlace { TREE }

interface XValueNode {
    fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean)
    fun setFullValueEvaluator(evaluator: XFullValueEvaluator)
}

interface XCompositeNode {
    fun addChildren(children: XValueChildrenList, last: Boolean)
    fun setErrorMessage(message: String)
}

interface XNavigatable { fun setSourcePosition(position: XSourcePosition?) }

/**
 * Here a plain ArrayList of named values that callers fill with +=, unlike the platform's class,
 * which is no list and takes names and values through its own add methods.
 */
class XValueChildrenList : ArrayList<XNamedValue>() {
    companion object { @JvmField val EMPTY = XValueChildrenList() }
}

abstract class XValueModifier {
    abstract fun setValue(expression: XExpression, callback: XModificationCallback)

    interface XModificationCallback { fun valueModified(); fun errorOccurred(message: String) }
}

abstract class XFullValueEvaluator {
    abstract fun startEvaluation(callback: XFullValueEvaluationCallback)

    interface XFullValueEvaluationCallback { fun evaluated(value: String); fun errorOccurred(message: String) }
}

abstract class XSuspendContext
