/*
 * Static gateway that exposes the package-private lifecycle, avatar, promise-tracking and abort
 * members of InternalActor and InternalWorker to code outside the actor's public API. Apart from
 * the two promise factories, each method forwards directly to the matching member of the actor or
 * worker, so the actor holds the state and this class holds none. A caller starts an actor with
 * start, which installs the context; after that, context and the promise helpers can be used, and
 * stop clears the context again. The two factories build promises directly: one bound to a given
 * actor and one passed no actor.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async._internal.SimpleActorLessPromise;
import com.calnolio.actor.async._internal.SimplePromise;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to internal Actor stuff that shall be not publicly visible to actor
 * implementations.
 */
@EnhancedBySuperJava
public final class ActorAccess {
    /**
     * Private constructor, because only the static members are used.
     */
    private ActorAccess() {}

    public static final String CONTROLLER_ADDRESS = "controller";

    /**
     * Unchecked cast to the type the caller asks for, so a wrong type fails with
     * ClassCastException at the caller's use site, not here. Throws IllegalStateException if the
     * actor is not running.
     */
    @NotNull
    public static <T extends ActorContext> T context(final InternalActor actor) {
        return (T) actor.context();
    }

    /**
     * Unlike context, this does not throw when the actor has no context.
     */
    public static boolean hasContext(@NotNull final InternalActor actor) {
        return actor.hasContext();
    }

    /**
     * Installs the context and returns the promise from the actor's loadOperations. It throws
     * IllegalStateException synchronously if that method was not overridden.
     */
    public static Promise<Void> start(final InternalActor actor, final ActorContext context) {
        return actor.start(context);
    }

    public static boolean isRunning(final InternalActor actor) {
        return actor.isRunning();
    }

    public static void stop(final InternalActor actor) {
        actor.stop();
    }

    public static Promise<Void> afterStart(final InternalActor actor) {
        return actor.afterStart();
    }

    public static Promise<Void> beforeStop(@NotNull final InternalActor actor) {
        return actor.beforeStop();
    }

    @NotNull
    public static Set<PendingPromise<?>> pendingPromises(@NotNull final InternalActor actor) {
        return actor.pendingPromises();
    }

    @NotNull
    public static Set<AbortablePromise<?>> abortablePromises(@NotNull final InternalActor actor) {
        return actor.abortablePromises();
    }

    /**
     * Only sets the worker's flag. The worker reacts only when its own code checks aborted().
     */
    public static void abortWorker(final InternalWorker worker) {
        worker.markAborted();
    }

    public static void setCurrentAvatar(final InternalActor actor, final Avatar avatar) {
        actor.setCurrentAvatar(avatar);
    }

    public static Avatar getCurrentAvatar(final InternalActor actor) {
        return actor.getCurrentAvatar();
    }

    public static void setActorAvatar(final InternalActor actor, final Avatar avatar) {
        actor.setActorAvatar(avatar);
    }

    public static Avatar getActorAvatar(final InternalActor actor) {
        return actor.getActorAvatar();
    }

    public static ObjectbaseActorConfiguration objectbaseActorConfiguration(final InternalObjectbaseActor actor) {
        return actor.objectbaseConfiguration();
    }

    @NotNull
    public static <T> PendingPromise<T> createChainPendingPromise(@NotNull final InternalActor actor) {
        // Creates the promise directly, without promisePending, so that method's shutdown check,
        // pending-set registration and run-context handler are skipped. The cast throws
        // ClassCastException for an InternalActor that is not an Actor.
        return new SimplePromise<>(Tracer.origin("ActorAccess.createChainPendingPromise"), (Actor) actor);
    }

    public static <T> void registerAbortablePromise(final InternalActor actor, final AbortablePromise<T> promise) {
        actor.registerAbortablePromise(promise);
    }

    public static <T> PendingPromise<T> createPendingActorLessPromise() {
        // Unlike createChainPendingPromise, this receives no actor, and the second constructor
        // argument is null.
        return new SimpleActorLessPromise<>(Tracer.origin("ActorAccess.createPendingActorLessPromise"), null);
    }
}
