package com.calnolio.actor.async;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async._internal.CompositePromise;
import com.calnolio.actor.async._internal.SimpleActorLessPromise;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code Promise}s are the async mechanism of the actors. Outside of an actor, actor-less promises are used.
 *
 * @see PendingPromise
 * @see AbortablePromise
 */
@EnhancedBySuperJava
public interface Promise<T> {

  /**
   * Merges all given promises into a single promise that holds a List of the success values of all given promises. If
   * no promise is given, the returned promise holds an empty List.
   *
   * @param promises Promises to merge.
   * @return Promise that merges the result of the given promises.
   */
  @SafeVarargs
  static <T> Promise<List<T>> ofAll(Promise<? extends T>... promises) {
    // An empty input completes at once with an empty List; Promise.of still binds it to the
    // current actor if there is one.
    if (promises.length == 0) {
      return Promise.of(List.of());
    } else {
      // Inside an actor, merging is delegated to it so the result belongs to that actor.
      if (Actor.hasCurrent()) {
        return Actor.current().promiseOfAll(promises);
      } else {
        // A null result leaves the promise unsettled, as in pending(); CompositePromise later
        // completes it from the inputs.
        final SimpleActorLessPromise<List<T>> pendingPromise = new SimpleActorLessPromise<>(Tracer.origin("Promise.ofAll"), null);
        // The varargs array is wrapped into an IList so both overloads share the same compose
        // call.
        CompositePromise.compose(pendingPromise, IList.ofAll(ObjectIterable.of(promises)));
        return pendingPromise;
      }
    }

  }

  /**
   * Merges all given promises into a single promise that holds a List of the success values of all given promises. If
   * the list is empty, the returned promise holds an empty List.
   *
   * @param promises Promises to merge.
   * @return Promise that merges the result of the given promises.
   */
  static <T> Promise<List<T>> ofAll(IList<? extends Promise<? extends T>> promises) {
    if (promises.isEmpty()) {
      return Promise.of(List.of());
    } else {
      if (Actor.hasCurrent()) {
        return Actor.current().promiseOfAll(promises);
      } else {
        final SimpleActorLessPromise<List<T>> pendingPromise = new SimpleActorLessPromise<>(Tracer.origin("Promise.ofAll"), null);
        // Same actor-less path as the varargs overload, with the list passed on directly.
        CompositePromise.compose(pendingPromise, promises);
        return pendingPromise;
      }
    }

  }

  /**
   * Returns an already fulfilled {@code Promise<Void>}.
   */
  static Promise<Void> okVoid() {
    // As with every factory here, a current actor creates the promise itself; otherwise an
    // actor-less promise with a ready result is returned.
    if (Actor.hasCurrent()) {
      return Actor.current().okVoid();
    } else {
      return new SimpleActorLessPromise<>(Tracer.origin("Promise.okVoid"), Result.ok(null));
    }
  }

  /**
   * Returns a promise which is already fulfilled with the given value.
   */
  static <T> Promise<T> of(T value) {
    if (Actor.hasCurrent()) {
      return Actor.current().promiseOk(value);
    } else {
      return new SimpleActorLessPromise<>(Tracer.origin("Promise.of"), Result.ok(value));
    }
  }

  /**
   * @return a failed promise constructed with the given failure
   */
  static <T> Promise<T> failed(@NotNull Failure failure) {
    if (Actor.hasCurrent()) {
      return Actor.current().promiseFailed(failure);
    } else {
      return new SimpleActorLessPromise<>(Tracer.origin("Promise.failed"), Result.failed(failure));
    }
  }

  /**
   * Creates a promise which can be manually fulfilled or failed.
   */
  static <T> PendingPromise<T> pending() {
    if (Actor.hasCurrent()) {
      return Actor.current().promisePending();
    } else {
      // No result yet, so the caller must settle it with ok or fail.
      return new SimpleActorLessPromise<>(Tracer.origin("Promise.pending"), null);
    }
  }

  /**
   * Continues with the promise returned by the given function for the value of this promise.
   */
  @NotNull
  <S> Promise<S> thenAwait(@NotNull Function<T, @NotNull Promise<S>> handler);

  /**
   * Continues with the promise returned by the given supplier once this promise is fulfilled.
   */
  @NotNull
  <S> Promise<S> thenAwait(@NotNull Supplier<@NotNull Promise<S>> handler);

  /**
   * Maps the value of this promise with the given function.
   */
  @NotNull
  <S> Promise<S> thenMap(@NotNull Function<T, S> handler);

  /**
   * Like {@link #thenMap(Function)}, but does not consume the value of this promise.
   */
  @NotNull
  <S> Promise<S> thenMap(@NotNull Supplier<S> handler);

  /**
   * Consumes the value of this promise with the given consumer.
   */
  @NotNull
  Promise<Void> thenDontWait(@NotNull Consumer<T> consumer);

  /**
   * Runs the given runnable once this promise is fulfilled.
   */
  @NotNull
  Promise<Void> thenDontWait(@NotNull Runnable runnable);

  /**
   * Consumes the value of this promise with the given consumer, or its failure with the given failure consumer.
   */
  @NotNull
  Promise<Void> thenDontWait(@NotNull Consumer<T> consumer, @NotNull Consumer<Failure> failureConsumer);

  /**
   * Runs the given runnable once this promise is fulfilled, or consumes its failure with the given failure consumer.
   */
  @NotNull
  Promise<Void> thenDontWait(@NotNull Runnable runnable, @NotNull Consumer<Failure> failureConsumer);

  /**
   * Returns a new Promise of type {@code Void} which discards the value of this promise.
   */
  @NotNull
  default Promise<Void> asVoid() {
    // The no-op runs only on fulfilment, so the returned promise carries Void instead of the
    // value.
    return thenDontWait(() -> {});
  }

  /**
   * Runs the given runnable whether this promise is fulfilled or failed.
   */
  @NotNull
  Promise<T> always(@NotNull Runnable handler);

  /**
   * If the Promise fails, this method can be used to resume with a different Promise. If your goal is to use a
   * different value instead of the failed Promise, please use {@link #catchThenMap(Function)}.
   */
  @NotNull
  Promise<T> catchThenAwait(@NotNull Function<Failure, @NotNull Promise<T>> handler);

  /**
   * If the Promise fails, this method can be used to continue with another value instead of the failed result. To
   * "resume" an operation from a failed Promise, use {@link #catchThenAwait(Function)}.
   */
  @NotNull
  Promise<T> catchThenMap(@NotNull Function<Failure, T> handler);

  /**
   * Consumes the failure of this promise with the given consumer.
   */
  @NotNull
  Promise<Void> catchThenDontWait(@NotNull Consumer<Failure> failureConsumer);

  /**
   * Same as {@link #withTimeout(long)} with a delay of 5000ms.
   *
   * @see #withTimeout(long)
   */
  default Promise<T> withTimeout() {
    // 5000 ms, i.e. five seconds.
    return withTimeout(5000);
  }

  /**
   * Creates a copy of this promise which times out after the given delay.
   *
   * @param delayMillis Timeout delay in milliseconds.
   * @see Failure.BasicReason#TIMEOUT
   */
  Promise<T> withTimeout(long delayMillis);

  /**
   * Handles the failure of this promise by ignoring it.
   */
  @Contract(value = "-> this")
  @ApiStatus.Experimental
  @NotNull
  default Promise<T> save() {
    // Attaches a no-op failure consumer and returns this rather than the new Void promise, so
    // chaining continues on the original value.
    catchThenDontWait(failure -> {});
    return this;
  }

  /**
   * Sets a comment for a promise given by the user; the default implementation ignores it.
   */
  @ApiStatus.Experimental
  default Promise<T> comment(String text) {
    return this;
  }

  /**
   * Sets a comment for a promise given by the user, with identifying parameters; the default implementation ignores
   * it.
   */
  @Contract(value = "_, _, _, _ -> this")
  @ApiStatus.Experimental
  default Promise<T> comment(@NotNull Class<?> type, @NotNull String methodName,
      @Nullable String fileName, int lineNumber) {
    return this;
  }

}
