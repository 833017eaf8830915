// Stand-in for the IntelliJ Platform's editor colours: the key that marks a string.
package com.intellij.openapi.editor

class TextAttributesKey(val name: String)

object DefaultLanguageHighlighterColors {
    @JvmField val STRING = TextAttributesKey("STRING")
}
