package com.calnolio.actor.async._stageintegration;

import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Internal methods provided by promise implementations, while other methods e.g. from {@link Promise} can be implemented
 * by delegating to those ones.
 */
@EnhancedBySuperJava
public interface InternalPromise<T> {

    @Deprecated(forRemoval = true)
    @SuppressWarnings("deprecation")
    default void done(@Nullable Runnable action) {
        // A null action skips registering the callback and goes straight to completion.
        if (action != null) {
           onResult(result -> action.run());
        }
        done();
    }

    default void done() {
        done(null);
    }

    void onResult(Consumer<Result<T>> resultConsumer);

    default boolean isPending() {
        return !isDone();
    }

    /**
     * A promise counts as done once it has succeeded or failed. Pending is simply the negation.
     */
    default boolean isDone() {
        return isSucceeded() || isFailed();
    }

    boolean isSucceeded();

    boolean isFailed();

    /**
     * Defines whether the promise is bound to the actor.
     */
    boolean isActorBound();

    /**
     * Links a Promise T to a PendingPromise T, completing the pending promise with the result of the other one.
     */
    static <T> void linkPromises(PendingPromise<T> inputPromise, Promise<T> crossActorPromise) {
        // Internal promises get a direct result callback. Any other Promise is linked through the
        // public thenDontWait, with ok and fail as the two handlers.
        if (crossActorPromise instanceof InternalPromise) {
            ((InternalPromise<T>) crossActorPromise).onResult(result -> {
                if (result.isSucceeded()) {
                    inputPromise.ok(result.value());
                } else {
                    inputPromise.fail(result.failure());
                }
            });
        } else {
            crossActorPromise.thenDontWait(inputPromise::ok, inputPromise::fail);
        }
    }
}
