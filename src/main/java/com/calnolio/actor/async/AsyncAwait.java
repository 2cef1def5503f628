package com.calnolio.actor.async;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.Contract;

/**
 * Calls to the static methods of this class are replaced by SuperJava; this implementation must never run.
 */
@EnhancedBySuperJava
public final class AsyncAwait {

  /**
   * This is a utility class and must not be instantiated.
   */
  private AsyncAwait() {
    // Throwing here also stops instantiation through reflection, which private visibility alone
    // does not prevent.
    throw new AssertionError("This class cannot be instantiated.");
  }

  /**
   * Awaits the given Promise and returns its result value. The surrounding coroutine must be enhanced by SuperJava.
   */
  @Contract(value = "_ -> _")
  public static <T> T await(Promise<T> promise) {
    // Only runs if the enclosing coroutine was not rewritten.
    throw new UnsupportedOperationException("Coroutine was not enhanced by SuperJava!");
  }


}
