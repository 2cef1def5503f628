package com.calnolio.actor.async._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async._internal.SimplePromise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Promise that is completed by another promise and can be aborted from the outside via an abort action.
 */
@EnhancedBySuperJava
public final class SimpleAbortablePromise<T> extends SimplePromise<T> implements AbortablePromise<T> {

    /**
     * Called on each abort() while pending, producing the promise that performs the abort.
     */
    private final Supplier<Promise<Void>> abortAction;

    private SimpleAbortablePromise(@NotNull Tracer.Origin backtraceFrom,
                                   @NotNull Actor actor,
                                   Supplier<Promise<Void>> abortPromiseFactory) {
        super(backtraceFrom, actor);
        this.abortAction = abortPromiseFactory;
    }

    /**
     * If the promise is pending, runs the abort action and, once that has succeeded, fails with
     * {@link Failure.BasicReason#ABORTED} if the promise is still pending.
     * Does nothing if the promise is done.
     */
    @Override
    public void abort() {
        // The pending check is repeated after the abort action succeeds, because a result may have
        // arrived meanwhile. If the abort promise fails, this promise is not failed here.
        if (isPending()) {
            // Client abort:
            abortAction.get().thenDontWait(() -> {
                if (isPending()) {
                    fail(Failure.ofReason(Failure.BasicReason.ABORTED, "User aborted request"));
                }
            });
        }
    }

    /**
     * Both ok and fail are guarded, so the linked input promise and the abort path can race
     * without completing this promise twice.
     */
    @Override
    public void ok(@Nullable T value) {
        if (isPending()) {
            // Results arriving after the promise is done (e.g. aborted) are swallowed
            super.ok(value);
        }
    }

    @Override
    public void fail(@NotNull Failure failure) {
        if (isPending()) {
            super.fail(failure);
        }
    }

    /**
     * Overridden only to narrow the return type for chaining. The same holds for both comment
     * methods.
     */
    @Override
    public @NotNull SimpleAbortablePromise<T> save() {
        super.save();
        return this;
    }

    /**
     * Creates an abortable promise that is completed with the result of the given promise.
     */
    public static <T> SimpleAbortablePromise<T> create(Actor actor,
                                                       Promise<T> inputPromise,
                                                       Supplier<Promise<Void>> abortPromiseFactory) {
        // The input promise completes this one through ok or fail, so any result it delivers after
        // an abort is dropped by their guards.
        SimpleAbortablePromise<T> promise =
                new SimpleAbortablePromise<>(Tracer.origin("SimpleAbortablePromise.create"), actor, abortPromiseFactory);
        // Link input promise → output promise:
        InternalPromise.linkPromises(promise, inputPromise);
        return promise;
    }

    @Override
    public SimpleAbortablePromise<T> comment(String text) {
        super.comment(text);
        return this;
    }

    @ApiStatus.Experimental
    @Override
    public SimpleAbortablePromise<T> comment(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
        super.comment(type, methodName, fileName, lineNumber);
        return this;
    }
}
