package com.calnolio.actor.async;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async._internal.FailedAbortablePromise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link Promise} which can be aborted by the consumer.
 */
@EnhancedBySuperJava
public interface AbortablePromise<T> extends Promise<T> {

  /**
   * Creates an abortable promise which is already failed with the given failure.
   */
  static <T> AbortablePromise<T> failed(Failure failure) {
    // The promise is tied to the actor current at the call and labelled with this origin for
    // tracing.
    return new FailedAbortablePromise<>(Tracer.origin("AbortablePromise.failed"), Actor.current(), failure);
  }

  /**
   * Aborts this promise.
   */
  void abort();

  @ApiStatus.Experimental
  @NotNull
  @Override
  default AbortablePromise<T> save() {
    // Runs the base save(), which attaches a no-op failure handler, then returns this so callers
    // keep the abortable type when chaining.
    Promise.super.save();
    return this;
  }

  @Override
  default AbortablePromise<T> comment(String text) {
    return this;
  }

  @ApiStatus.Experimental
  @Override
  default AbortablePromise<T> comment(@NotNull Class<?> type, @NotNull String methodName,
      @Nullable String fileName, int lineNumber) {
    return this;
  }

}
