package com.calnolio.actor.async;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link Promise} which can be manually fulfilled or failed.
 */
@EnhancedBySuperJava
public interface PendingPromise<T> extends Promise<T> {

  /**
   * Fulfills the Promise with the given value.
   */
  void ok(@Nullable T value);

  /**
   * Fails the Promise with the given failure.
   */
  void fail(@NotNull Failure failure);

  @ApiStatus.Experimental
  @NotNull
  @Override
  default PendingPromise<T> save() {
    Promise.super.save();
    return this;
  }

  @Override
  default PendingPromise<T> comment(String text) {
    return this;
  }

  @ApiStatus.Experimental
  @Override
  default PendingPromise<T> comment(@NotNull Class<?> type, @NotNull String methodName,
      @Nullable String fileName, int lineNumber) {
    return this;
  }
}
