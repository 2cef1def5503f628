package com.calnolio.actor.async;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.Nullable;

/**
 * An exception thrown when an asynchronous operation fails that does
 * not provide an appropriate event handler that can handle the
 * failure.
 */
@EnhancedBySuperJava
public final class UnhandledFailureException extends RuntimeException {
    private final @Nullable ActorAddress sourceActorAddress;

    public UnhandledFailureException(@Nullable ActorAddress sourceActorAddress, Failure failure) {
        // The failure is kept only inside the cause, and getFailure() relies on the cause's type.
        // The message is copied from the failure.
        super(failure.message(), new ActorRuntimeException(failure));
        this.sourceActorAddress = sourceActorAddress;
    }

    public UnhandledFailureException(Failure failure) {
        // Used when the failing promise is not bound to an actor, so getSourceActorAddress()
        // returns null.
        this(null, failure);
    }

    /**
     * Returns the address of the actor that created the promise that failed.
     *
     * @return the address of the originating actor, or null if the failing
     *         promise was not bound to an actor
     */
    public @Nullable ActorAddress getSourceActorAddress() {
        return sourceActorAddress;
    }

    /**
     * @return the {@link Failure} that triggered this
     */
    public Failure getFailure() {
        // The cast always holds, because the cause is set by the constructor and Throwable does
        // not allow it to be replaced.
        return ((ActorRuntimeException) getCause()).failure();
    }
}
