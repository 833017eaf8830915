// Stand-in for the IntelliJ Platform's debugger expressions and source positions.
package com.intellij.xdebugger

import com.intellij.openapi.vfs.VirtualFile

class XExpression(val expression: String)

data class XSourcePosition(val file: VirtualFile, val line: Int)

object XDebuggerUtil {
    fun getInstance() = this
    fun createPosition(file: VirtualFile?, line: Int) = file?.let { XSourcePosition(it, line) }
}
