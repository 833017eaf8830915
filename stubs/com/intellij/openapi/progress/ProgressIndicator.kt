// Stand-in for the IntelliJ Platform's progress indicator: the host shows it, so here it shows nothing.
package com.intellij.openapi.progress

class ProgressIndicator(val text: String) {
    fun stop() {}
}
