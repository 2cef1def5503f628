package com.calnolio.actor.async._internal;

import com.calnolio.actor.Actor;
import com.calnolio.actor.Avatar;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.RunContext;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async.UnhandledFailureException;
import com.calnolio.actor.async._stageintegration.InternalPromise;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.Open;

import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic actor-bound {@link Promise} implementation.
 * <p>
 * Completion via {@link #ok(Object)} or {@link #fail(Failure)} runs
 * directly when called from within the bound actor and the run context
 * the promise was created in; otherwise it is posted to that run context.
 * <p>
 * Scheduled processing runs as a microtask of the bound actor, with
 * the avatar that was current when the promise was created.
 *
 * @param <T> result value type
 */
@EnhancedBySuperJava
@Open
public class SimplePromise<T> extends AbstractPromise<T> implements PendingPromise<T> {

    private final Actor actor;
    private final RunContext runContext;
    private final Avatar avatar;
    private final @Nullable Consumer<SimplePromise<?>> completionListener;

    /**
     * Constructs a new actor-bound pending promise.
     *
     * @param origin origin that created the promise
     * @param actor actor to bind to
     */
    public SimplePromise(@NotNull Tracer.Origin origin, @NotNull Actor actor) {
        this(origin, actor, null, null);
    }

    public SimplePromise(@NotNull Tracer.Origin origin, @NotNull Actor actor, @Nullable Consumer<SimplePromise<?>> listener) {
        this(origin, actor, null, listener);
    }

    /**
     * Constructs a new actor-bound promise.
     *
     * @param origin origin that created the promise
     * @param actor actor to bound the promise to
     * @param result result the promise should be completed
     *              with upon construction
     */
    public SimplePromise(@NotNull Tracer.Origin origin, @NotNull Actor actor, @NotNull Result<T> result) {
        this(origin, actor, result, null);
    }

    private SimplePromise(@NotNull Tracer.Origin origin, @NotNull Actor actor, @Nullable Result<T> result, @Nullable Consumer<SimplePromise<?>> listener) {
        super(origin, result);
        this.actor = actor;
        // The run context and avatar are captured at construction. Completion and scheduled work
        // later run in them, not in the caller's.
        this.runContext = ActorAccess.context(actor).currentRunContext();
        this.avatar = ActorAccess.getCurrentAvatar(actor);
        // When the actor context finalizes, done() runs unless the promise has been chained, for
        // example by withTimeout().
        ActorAccess.context(actor).postFinalizer(() -> {
            if (!isPromiseChained()) {
                done();
            }
        });
        this.completionListener = listener;
    }

    /**
     * Constructs a chained promise that fails with a timeout
     * {@link Failure failure} if this promise is
     * not completed before timeout in milliseconds.
     *
     * @param timeoutMillis timeout in milliseconds
     * @return the timeout promise
     */
    @Override
    public final Promise<T> withTimeout(long timeoutMillis) {
        // An already completed promise is returned as is, and no timeout is scheduled.
        if (isPending()) {
            setPromiseChained();
            final PendingPromise<T> timeOutPromise = createPendingPromise(Tracer.origin("Promise.withTimeout"));
            ActorAccess.context(this.actor).runAfter(timeoutMillis, () -> {
                // Fails on timeout only while this promise is still pending. Otherwise the result
                // listener below has completed, or will complete, the timeout promise.
                if (isPending()) {
                    timeOutPromise.fail(Failure.timeout());
                }
            });
            this.onResult(result -> {
                if (((InternalPromise<T>)timeOutPromise).isPending()) {
                    assert timeOutPromise instanceof AbstractPromise : "PendingPromises should extends AbstractPromise.";
                    ((AbstractPromise<T>)timeOutPromise).complete(result);
                }
            });
            return timeOutPromise;
        }
        return this;
    }

    @Override
    public synchronized void ok(@Nullable T value) {
        // Once the promise has failed because of shutdown or a terminated run context, later ok()
        // and fail() calls are dropped rather than raising "already completed".
        if (isShutdownFailure()) {
            return;
        }
        runInActorContext(() -> {
            // Checked again when the command runs, since it may be posted and run later, after the
            // state has changed.
            if (beginCompletion()) {
                complete(Result.ok(value));
            }
        });
    }

    @Override
    public synchronized void fail(@NotNull Failure failure) {
        if (isShutdownFailure()) {
            return;
        }
        runInActorContext(() -> {
            if (beginCompletion()) {
                complete(Result.failed(failure));
            }
        });
    }

    /**
     * Tells whether the promise is bound to an actor instance
     * or not.
     *
     * @return {@code true} if the promise is bound to an
     *         actor instance, {@code false} otherwise
     *         (actor-less promise)
     */
    @Override
    public boolean isActorBound() {
        return true;
    }

    @Override
    protected void schedule(Runnable command, Tracer.Origin origin) {
        // Runs as a microtask under the avatar captured at construction, and swaps that avatar in
        // only when it differs from the current one.
        ActorAccess.context(actor).postMicrotask(() -> {
            Avatar currentAvatar = ActorAccess.getCurrentAvatar(actor);
            if (!Objects.equals(currentAvatar, avatar)) {
                ActorAccess.setCurrentAvatar(actor, avatar);
                try {
                    command.run();
                } finally {
                    // Restored even if the command throws, so the actor keeps its previous avatar.
                    ActorAccess.setCurrentAvatar(actor, currentAvatar);
                }
            } else {
                command.run();
            }
        }, origin);
    }

    @Override
    protected final <S> PendingPromise<S> createPendingPromise(@NotNull Tracer.Origin origin) {
        return new SimplePromise<>(origin, actor);
    }

    @Override
    protected void throwUnhandledFailureException(Failure failure) {
        throw new UnhandledFailureException(actor.actorAddress(), failure);
    }

    @Override
    protected @NotNull Uuid logThrowable(@NotNull Throwable throwable) {
        return actor.logBug(throwable);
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

    private boolean beginCompletion() {
        if (isShutdownFailure()) {
            return false;
        }
        if (!isPending()) {
            // Completing a second time is an error, except in the shutdown case handled above.
            throw new IllegalStateException("The promise already completed!");
        }
        if (completionListener != null) {
            // The listener is notified before the result is set, and only for a completion that
            // actually goes ahead.
            completionListener.accept(this);
        }
        return true;
    }

    private void runInActorContext(Runnable command) {
        // complete immediately only if we are in the right actor and context,
        // otherwise schedule in right actor context
        if (Actor.hasCurrent() && Actor.current() == actor && runContext.isCurrentContext()) {
            command.run();
        } else {
            // From another actor, thread or context, the command is posted to the captured run
            // context, so completion happens later.
            ActorAccess.context(actor).postRunnable(runContext, command);
        }
    }

    private boolean isShutdownFailure() {
        // Only these two failure reasons make the promise ignore further completion attempts.
        return isFailed() && (getResult().failure().reason() == Failure.BasicReason.SHUTDOWN
                || getResult().failure().reason() == Failure.BasicReason.RUN_CONTEXT_TERMINATED);
    }
}
