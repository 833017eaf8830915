/*
 * Supplies the complete value of a debugger variable when the IDE asks for it. startEvaluation
 * sends a request through the configuration, loads the full value for the stored frame and
 * variable from the marshaller's value cache, and passes the promise's outcome to the IDE
 * callback.
 */
package dev.ide.dap.client;

import com.intellij.xdebugger.frame.XFullValueEvaluator;

import dev.j_a.ide.dap.api.DebugServerConfiguration;

import org.eclipse.lsp4j.debug.StackFrame;
import org.eclipse.lsp4j.debug.Variable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public final class FullValueEvaluator extends XFullValueEvaluator {
  private final @NotNull DebugServerConfiguration<?> configuration;
  private final @NotNull StackFrame frame;
  private final @NotNull Variable variable;

  public FullValueEvaluator(
    @NotNull DebugServerConfiguration<?> configuration,
    @NotNull StackFrame frame,
    @NotNull Variable variable
  ) {
    this.configuration = configuration;
    this.frame = frame;
    this.variable = variable;
  }

  @Override public void startEvaluation(@NotNull XFullValueEvaluator.XFullValueEvaluationCallback callback) {
    configuration.sendRequest((connection, continuation) -> {
      Promise<String> promise = configuration.getMarshaller().getValueCache().loadFullValue(frame, variable);

      promise.onSuccess(value -> callback.evaluated(value));
      // Only the throwable's message reaches the callback; the stack trace is not passed on.
      promise.onError(throwable -> callback.errorOccurred(throwable.getMessage()));
      return null;
    });
  }
}
