/*
 * Combines the manual completion of PendingPromise with the abort of AbortablePromise, and narrows
 * the fluent defaults so that chained calls keep the combined type.
 */
package com.calnolio.actor.async;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an {@link AbortablePromise} which can be manually fulfilled or failed.
 */
@EnhancedBySuperJava
public interface AbortablePendingPromise<T> extends PendingPromise<T>, AbortablePromise<T> {

  @ApiStatus.Experimental
  @NotNull
  @Override
  default AbortablePendingPromise<T> save() {
    // PendingPromise's save attaches a handler that ignores the failure; returning this keeps the
    // AbortablePendingPromise type.
    PendingPromise.super.save();
    return this;
  }

  @Override
  default AbortablePendingPromise<T> comment(String text) {
    return this;
  }

  @ApiStatus.Experimental
  @Override
  default AbortablePendingPromise<T> comment(@NotNull Class<?> type, @NotNull String methodName,
      @Nullable String fileName, int lineNumber) {
    return this;
  }
}
