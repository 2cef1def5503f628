/*
 * An actor-bound promise that is already failed when it is constructed, for callers that expect an
 * AbortablePromise. abort does nothing because no work is pending. save and both comment overloads
 * delegate to SimplePromise but return this narrower type, so chained calls keep it.
 */
package com.calnolio.actor.async._internal;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Result;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class FailedAbortablePromise<T> extends SimplePromise<T> implements AbortablePromise<T> {

    public FailedAbortablePromise(@NotNull Tracer.Origin origin, @NotNull Actor actor, @NotNull Failure failure) {
        // Passing a ready Result completes the promise at construction, so it never goes through
        // ok or fail.
        super(origin, actor, Result.failed(failure));
    }

    @Override
    public void abort() {}

    @Override
    public @NotNull FailedAbortablePromise<T> save() {
        super.save();
        return this;
    }

    @Override
    @ApiStatus.Experimental
    public FailedAbortablePromise<T> comment(String comment) {
        super.comment(comment);
        return this;
    }

    @Override
    @ApiStatus.Experimental
    public FailedAbortablePromise<T> comment(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
        super.comment(type, methodName, fileName, lineNumber);
        return this;
    }
}
