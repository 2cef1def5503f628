package com.calnolio.actor.async._internal;

import com.calnolio.actor._stageintegration.StageAccess;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async.UnhandledFailureException;
import com.calnolio.actor.async._stageintegration.InternalPromise;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Actor-less {@link Promise} implementation.
 * <p>
 * It is not bound to an actor; its processing is scheduled
 * on the stage instead.
 *
 * @param <T> result value type
 */
@EnhancedBySuperJava
public final class SimpleActorLessPromise<T> extends AbstractPromise<T> implements PendingPromise<T> {

    /**
     * Constructs a new promise.
     *
     * @param origin origin that created the promise
     * @param result result the promise is completed with upon
     *               construction, or {@code null} for a pending promise
     */
    public SimpleActorLessPromise(@NotNull Tracer.Origin origin, @Nullable Result<T> result) {
        super(origin, result);
    }

    /**
     * Schedules the command on the stage, independent of any actor.
     *
     * @param command command to schedule
     * @param origin origin that created the promise
     */
    @Override
    protected void schedule(Runnable command, Tracer.Origin origin) {
        // The origin is not passed on, since scheduling here does not depend on any actor.
        StageAccess.stageAccess().staticSchedule(command);
    }

    @Override
    protected <S> PendingPromise<S> createPendingPromise(@NotNull Tracer.Origin origin) {
        return new SimpleActorLessPromise<>(origin, null);
    }

    @Override
    protected void throwUnhandledFailureException(Failure failure) {
        throw new UnhandledFailureException(failure);
    }

    @Override
    public Promise<T> withTimeout(long timeoutMillis) {
        // An already completed promise is returned as is, and no timer is started.
        if (isPending()) {
            // This promise is marked as chained, because callers continue with the returned
            // timeout promise instead.
            setPromiseChained();
            final PendingPromise<T> timeOutPromise = createPendingPromise(Tracer.origin("Promise.withTimeout"));
            // Each call starts its own Timer thread. Both paths below cancel it, so the thread
            // ends after a single use.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // The timer thread and the result listener may both try to complete
                    // timeOutPromise. Locking it and checking isPending() inside the lock lets
                    // only one of them do so.
                    synchronized (timeOutPromise) {
                        // If this promise has already completed, the timeout is skipped and the
                        // result listener forwards the result instead.
                        if (isPending() && ((InternalPromise<T>)timeOutPromise).isPending()) {
                            timeOutPromise.fail(Failure.timeout());
                        }
                    }
                }
            };
            timer.schedule(timerTask, timeoutMillis);
            this.onResult(result -> {
                timer.cancel();
                synchronized (timeOutPromise) {
                    if (((InternalPromise<T>)timeOutPromise).isPending()) {
                        assert timeOutPromise instanceof AbstractPromise : "PendingPromises should extends AbstractPromise.";
                        ((AbstractPromise<T>) timeOutPromise).complete(result);
                    }
                }
            });
            return timeOutPromise;
        }
        return this;
    }

    @Override
    protected @NotNull Uuid logThrowable(@NotNull Throwable throwable) {
        return StageAccess.stageAccess().staticLogException(throwable);
    }

    @Override
    public void ok(@Nullable T value) {
        complete(Result.ok(value));
    }

    @Override
    public void fail(@NotNull Failure failure) {
        complete(Result.failed(failure));
    }

    @Override
    public @NotNull PendingPromise<T> save() {
        super.save();
        return this;
    }

    @Override
    @ApiStatus.Experimental
    public PendingPromise<T> comment(String comment) {
        super.comment(comment);
        return this;
    }

    @Override
    @ApiStatus.Experimental
    public PendingPromise<T> comment(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
        super.comment(type, methodName, fileName, lineNumber);
        return this;
    }

    /**
     * Tells whether the promise is bound to an actor instance
     * or not.
     *
     * @return {@code true} if the promise is bound to an
     *        actor instance, {@code false} otherwise
     *        (actor-less promise)
     */
    @Override
    public boolean isActorBound() {
        return false;
    }

    /**
     * Synchronized because completion may come from the timer thread while the stage is running
     * other work.
     */
    @Override
    synchronized void complete(@NotNull Result<T> result) {
        super.complete(result);
    }

    @Override
    synchronized void addListener(@NotNull Tracer.Origin origin, @NotNull Consumer<Result<T>> onResult) {
        super.addListener(origin, onResult);
    }
}
