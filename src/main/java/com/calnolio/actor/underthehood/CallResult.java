/*
 * Immutable result of an invoked operation: the promise of its value plus an optional mapper that
 * writes the resolved value to a ReturnValueWriter. Instances are built only through of.
 */
package com.calnolio.actor.underthehood;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.base.io.sugar.IoBiConsumer;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class CallResult<T> {
  /**
   * Passing null as the mapper is allowed and is stored as is.
   */
  public static <T> CallResult<T> of(
      Promise<T> promise,
      @Nullable IoBiConsumer<T, ReturnValueWriter> returnValueMapper) {
    return new CallResult<>(promise, returnValueMapper);
  }

  private final Promise<T> promise;
  /**
   * May be null; the getter hands null through unchanged, so users must check before writing a
   * value.
   */
  @Nullable private final IoBiConsumer<T, ReturnValueWriter> returnValueMapper;

  private CallResult(
      Promise<T> promise,
      @Nullable IoBiConsumer<T, ReturnValueWriter> returnValueMapper) {
    this.promise = promise;
    this.returnValueMapper = returnValueMapper;
  }

  public Promise<T> promise() {
    return promise;
  }

  @Nullable
  public IoBiConsumer<T, ReturnValueWriter> returnValueMapper() {
    return returnValueMapper;
  }
}
