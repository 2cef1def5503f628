/*
 * Base class for workers, passing its address and name to InternalWorker and adding a factory for
 * promises that the worker itself settles. Each promise records a Tracer origin and the worker
 * that made it, and refuses abort on the worker's own side. Its fluent methods return the concrete
 * promise type so calls can be chained.
 */
package com.calnolio.actor.worker;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor._stageintegration.InternalWorker;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.AbortablePendingPromise;
import com.calnolio.actor.async._internal.SimplePromise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public abstract class Worker extends InternalWorker {

    public Worker(ActorAddress address, String name) {
        super(address, name);
    }

    /**
     * Makes a fresh promise on every call, tagged with an origin named after this method so traces
     * show where the promise came from.
     */
    protected <T> AbortablePendingPromise<T> abortablePendingPromise() {
        Tracer.Origin origin = Tracer.origin("Worker.abortablePendingPromise");
        return new ExecutingSitePromise<>(origin, this);
    }

    // Promise returned by Worker#abortablePendingPromise; abort() is not supported on the executing site.
    @EnhancedBySuperJava
    private static final class ExecutingSitePromise<T> extends SimplePromise<T> implements AbortablePendingPromise<T> {

        /**
         * The worker passed in is handed to SimplePromise together with the origin.
         */
        private ExecutingSitePromise(@NotNull Tracer.Origin origin, @NotNull Worker actor) {
            super(origin, actor);
        }

        @Override
        public void abort() {
            throw new UnsupportedOperationException("Abort not supported on the executing site.");
        }

        /**
         * Each fluent override calls the SimplePromise version and then returns this, so a chain
         * such as save().comment(text) keeps the ExecutingSitePromise type.
         */
        @Override
        @NotNull
        public ExecutingSitePromise<T> save() {
            super.save();
            return this;
        }

        @Override
        @ApiStatus.Experimental
        public ExecutingSitePromise<T> comment(String text) {
            super.comment(text);
            return this;
        }

        @Override
        @ApiStatus.Experimental
        public ExecutingSitePromise<T> comment(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
            super.comment(type, methodName, fileName, lineNumber);
            return this;
        }
    }
}
