/*
 * Immutable pairing of a publisher with an optional mapper that writes each published value to a
 * ReturnValueWriter. Instances are built only through of, and both parts are stored exactly as
 * passed.
 */
package com.calnolio.actor.underthehood;

import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.base.io.sugar.IoBiConsumer;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class DownstreamResult<T> {
  public static <T> DownstreamResult<T> of(
      Publisher<T> publisher,
      @Nullable IoBiConsumer<T, ReturnValueWriter> returnValueMapper) {
    return new DownstreamResult<>(publisher, returnValueMapper);
  }

  private final Publisher<T> publisher;
  @Nullable private final IoBiConsumer<T, ReturnValueWriter> returnValueMapper;

  private DownstreamResult(
      Publisher<T> publisher,
      @Nullable IoBiConsumer<T, ReturnValueWriter> returnValueMapper) {
    this.publisher = publisher;
    this.returnValueMapper = returnValueMapper;
  }

  public Publisher<T> publisher() {
    return publisher;
  }

  public IoBiConsumer<T, ReturnValueWriter> returnValueMapper() {
    return returnValueMapper;
  }
}
