/*
 * Draws a debug adapter variable's value in the IDE's debugger views. A variable with no value is
 * drawn as a special symbol. Otherwise the profile's variable rendering settings are checked in
 * order: string, then numeric, then the settings' own renderer. getType also takes the type name
 * from those settings.
 */
package dev.ide.dap.client;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import dev.j_a.ide.dap.api.ClientDebuggerSettings;
import dev.j_a.ide.dap.api.DebugServerConfiguration;

import org.eclipse.lsp4j.debug.Variable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VariableValuePresentation extends XValuePresentation implements XValueCompactPresentation {
  private static final String nullSymbol = "".intern();
  private final @NotNull DebugServerConfiguration<?> configuration;
  private final @NotNull Variable variable;

  public VariableValuePresentation(
    @NotNull DebugServerConfiguration<?> configuration,
    @NotNull Variable variable
  ) {
    this.configuration = configuration;
    this.variable = variable;
  }

  @Override
  public void renderValue(@NotNull XValuePresentation.XValueTextRenderer renderer, @NotNull XValueNodeImpl node) {
    // The tree node is ignored, so this overload draws exactly what the one-argument overload
    // draws.
    renderValue(renderer);
  }

  @Override
  public void renderValue(@NotNull XValuePresentation.XValueTextRenderer renderer) {
    String value = variable.getValue();
    if (value == null) {
      renderer.renderSpecialSymbol(nullSymbol);
      return;
    }

    ClientDebuggerSettings.DebuggerVariableRendering variableRendering = configuration
      .getProfileState()
      .getDebuggerSettings()
      .getVariableRendering();

    // The string check comes first, so a variable that passes both the string and the numeric
    // check is drawn as a string.
    if (variableRendering.isStringVariableType(variable)) {
      renderer.renderValue(value, DefaultLanguageHighlighterColors.STRING);
      return;
    }

    if (variableRendering.isNumericVariableType(variable)) {
      renderer.renderNumericValue(value);
      return;
    }

    // This is the fallback for every other variable, and the renderer is given the whole variable
    // rather than only its value string.
    variableRendering.renderVariableValue(renderer, variable);
  }

  @Nullable @Override public String getType() {
    return configuration.getProfileState().getDebuggerSettings().getVariableRendering().getTypeName(variable);
  }
}
