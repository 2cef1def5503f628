/*
 * Base state of every actor: its address and name, the context installed by start and cleared by
 * stop, its avatar, and the sets of pending and abortable promises. A non-null context is the
 * running flag, so context() and promisePending throw IllegalStateException before start or after
 * stop. promisePending adds each new promise to pendingPromises and registers a termination
 * handler for it with the current run context. removePendingPromise, which is passed to the
 * promise's constructor, undoes both. Abortable promises are added by registerAbortablePromise and
 * removed once they succeed or fail.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async._internal.SimplePromise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public abstract class InternalActor {
    @NotNull
    private final ActorAddress address;

    private final String actorName;

    /**
     * Static and thread-local, so the current avatar belongs to the thread and is shared by every
     * actor running on it, not kept per actor.
     */
    private static final ThreadLocal<Avatar> currentAvatar = new ThreadLocal<>();

    @Nullable
    private Avatar avatar;

    @Nullable
    private ActorContext context;

    /**
     * Backed by ConcurrentHashMap key sets, so concurrent add, remove and iteration do not throw
     * ConcurrentModificationException.
     */
    private final Set<PendingPromise<?>> pendingPromises = ConcurrentHashMap.newKeySet();

    private final Set<AbortablePromise<?>> abortablePromises = ConcurrentHashMap.newKeySet();

    protected InternalActor(@NotNull final ActorAddress address, final String actorName) {
        this.address = address;
        this.actorName = actorName;
    }

    @NotNull
    public final ActorAddress actorAddress() {
        return this.address;
    }

    public String name() {
        return actorName;
    }

    /**
     * Creates a pending promise of this actor. During shutdown an already failed promise is returned; otherwise
     * the promise is tracked until it completes and fails if the current run context terminates first.
     */
    public final <T> PendingPromise<T> promisePending() {
        // context() throws if the actor is not running, so calling this before start or after stop
        // throws instead of returning a promise.
        if (context().isStopInProgress()) {

            final Failure failure =
                Failure.ofReason(Failure.BasicReason.SHUTDOWN, "Promise was created during shutdown of actor!");
            // Returned already completed with a SHUTDOWN failure. It is neither added to
            // pendingPromises nor given a termination handler.
            return new SimplePromise<>(Tracer.origin("Promise.pending"), (Actor) this, Result.failed(failure));

        } else {
            final SimplePromise<T> newPendingPromise =
                new SimplePromise<>(Tracer.origin("Promise.pending"), (Actor) this, this::removePendingPromise);

            pendingPromises.add(newPendingPromise);

            // The run context is captured here. The failure message below also names this captured
            // context.
            final RunContext context = ActorAccess.context(this).currentRunContext();

            // If the run context terminates before the promise settles, the handler fails it with
            // RUN_CONTEXT_TERMINATED. The promise object is the key later used to remove the
            // handler.
            context.addContextTerminationHandler(newPendingPromise,
                () -> newPendingPromise.fail(
                    Failure.ofReason(Failure.BasicReason.RUN_CONTEXT_TERMINATED, "The run context " + context + " has " +
                        "terminated!")
                )
            );

            return newPendingPromise;
        }
    }

    /**
     * Expected to be overridden by SuperJava; the default implementation throws.
     */
    protected Promise<?> loadOperations(final ActorApiContext context) {
        throw new IllegalStateException("loadOperations(ActorApiContext) should be overridden by SuperJava in " +
            this.getClass().getCanonicalName() + "! Please ensure SuperJava has been executed.");
    }

    /**
     * Override is called when the actor has been started.
     */
    protected Promise<Void> afterStart() {
        return Promise.okVoid().comment("After start");
    }

    /**
     * Override is called before the actor is stopped.
     */
    protected Promise<Void> beforeStop() {
        return Promise.okVoid().comment("Before stop");
    }

    /**
     * Return {@code false} to disallow reactive streams for this actor. The default is {@code true} (allowed).
     */
    protected boolean reactiveStreamsAllowed() {
        return true;
    }

    /**
     * The context is set before loadOperations runs, so that code can already call context(). If
     * loadOperations throws, the context stays set and isRunning reports true.
     */
    final Promise<Void> start(@NotNull final ActorContext context) {
        this.context = context;
        return this.loadOperations(context).asVoid();
    }

    /**
     * Afterwards, context() and promisePending throw until start is called again. The pending and
     * abortable sets are left as they are.
     */
    final void stop() {
        this.context = null;
    }

    @NotNull
    final ActorContext context() {
        if (!this.isRunning()) {
            throw new IllegalStateException("actor " + address + " " + actorName + " not running");
        }

        return this.context;
    }

    final boolean hasContext() {
        return this.context != null;
    }

    /**
     * Same test as hasContext: running means a context is installed.
     */
    final boolean isRunning() {
        return this.context != null;
    }

    final void setCurrentAvatar(final Avatar currentAvatar) {
        InternalActor.currentAvatar.set(currentAvatar);
    }

    final Avatar getCurrentAvatar() {
        return InternalActor.currentAvatar.get();
    }

    final Avatar getActorAvatar() {
        return avatar;
    }

    final void setActorAvatar(final Avatar actorAvatar) {
        this.avatar = actorAvatar;
    }

    final void registerAbortablePromise(final AbortablePromise<?> promise) {
        abortablePromises.add(promise);
        // Removes the promise from the set on both success and failure, so the set holds only
        // promises that have not settled.
        promise.thenDontWait(o -> abortablePromises.remove(promise), e -> abortablePromises.remove(promise));
    }

    @NotNull
    final Set<PendingPromise<?>> pendingPromises() {
        return pendingPromises;
    }

    @NotNull
    final Set<AbortablePromise<?>> abortablePromises() {
        return abortablePromises;
    }

    /**
     * Looks up the run context that is current when this is called, not the one captured in
     * promisePending. Because it calls context(), it throws IllegalStateException if the actor is
     * no longer running.
     */
    private void removePendingPromise(final PendingPromise<?> promise) {
        pendingPromises.remove(promise);

        ActorAccess.context(this).currentRunContext().removeContextTerminationHandler(promise);
    }
}
