/*
 * Services a stage provides to a running actor: posting runnables, microtasks and finalizers,
 * timers, event firing, error handling and bug logging, background jobs, and access to the current
 * run context.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.timer.TimerId;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.log.ActorLog;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public interface ActorContext extends ActorApiContext {
    void fireEvent(String name, Object data);

    void postRunnable(RunContext context, Runnable runnable);

    /**
     * The two postMicrotask defaults delegate to each other, so an implementation must override at
     * least one of them for either call to end.
     */
    @Deprecated(forRemoval = true)
    default void postMicrotask(final Runnable runnable) {
        this.postMicrotask(runnable, null);
    }

    default void postMicrotask(@NotNull final Runnable runnable, @Nullable final Tracer.Origin causePromiseOrigin) {
        this.postMicrotask(runnable);
    }

    void postFinalizer(Runnable runnable);

    void handleThrowable(@NotNull Throwable t);

    ActorLog actorLog();

    @NotNull
    Uuid logBug(@NotNull Throwable t);

    TimerId schedulePeriodicTask(long periodMs, Runnable runnable);

    void abortScheduledTask(TimerId timerId);

    TimerId runAfter(long timeMs, Runnable runnable);

    void shutdownStage();

    RunContext currentRunContext();

    /**
     * Defaults to false. InternalActor.promisePending checks this to return an already-failed
     * promise during shutdown.
     */
    default boolean isStopInProgress() {
        return false;
    }

    <T> Promise<T> executeBackgroundJob(final Callable<T> job);
}
