// Stand-in for the IntelliJ Platform's debugger tree node.
package com.intellij.xdebugger.impl.ui.tree.nodes

class XValueNodeImpl
