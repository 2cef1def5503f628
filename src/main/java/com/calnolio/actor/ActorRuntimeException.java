package com.calnolio.actor;

import com.calnolio.actor.async.Failure;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a {@link Failure} through code that can only throw. Its stack stays empty until
 * {@link com.calnolio.actor._stageintegration.Tracer#enhanceThrowable(Throwable)} fills it from the failure's backtrace.
 */
@EnhancedBySuperJava
public final class ActorRuntimeException extends RuntimeException {
    @NotNull
    private final Failure failure;

    public ActorRuntimeException(@NotNull final Failure failure) {
        super(failure.message());
        this.failure = failure;
    }

    /**
     * @return the failure this exception carries
     */
    @NotNull
    public Failure failure() {
        return failure;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
