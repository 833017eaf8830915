/*
 * An AsyncPromise whose rejections are not logged by the promise itself.
 */
package dev.ide.dap.client;

import org.jetbrains.concurrency.AsyncPromise;

final class SilentPromise<T> extends AsyncPromise<T> {
  public SilentPromise() {}

  @Override
  protected boolean shouldLogErrors() {
    return false;
  }
}
