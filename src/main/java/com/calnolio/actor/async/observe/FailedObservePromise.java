package com.calnolio.actor.async.observe;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async._stageintegration.AbstractDelegatingPromise;
import com.calnolio.actor.async._stageintegration.InternalPromise;
import com.calnolio.actor.binding.State;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.IObject;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FailedObservePromise is a specific ObservePromise that will be created empty in case of a {@link State#ERROR}.
 * @param <T> is the type of collection expected to be protected by the ObservePromise.
 */
@EnhancedBySuperJava
final class FailedObservePromise<T extends RCollection> extends AbstractDelegatingPromise<T> implements ObservePromise<T> {
    /**
     * Kept alongside the delegate so errorHandler can pass it on without querying the promise.
     */
    @NotNull private final Failure failure;
    @NotNull private final Promise<T> delegate;

    /**
     * Constructor to create an empty ObservePromise of the given Failure.
     *
     * @param failure to create the ObservePromise for.
     */
    FailedObservePromise(@NotNull Failure failure) {
        // A promise already failed with the same failure, so every chained Promise method sees
        // that failure.
        delegate = Promise.failed(failure);
        this.failure = failure;
    }

    /**
     * {@inheritDoc}
     * As there is no collection protected the ObservePromise throws an UnsupportedOperationException.
     *
     * @return nothing
     * @throws UnsupportedOperationException always
     */
    @NotNull
    @Override
    public T value() {
        throw new UnsupportedOperationException("ObservePromise is in state ERROR and cannot supply a collection.");
    }

    /**
     * {@inheritDoc}
     * In case of an ObservePromise of the given Failure the ErrorHandler will be directly called to let it know the present Error.
     * @param observeErrorHandler to be notified of the present failure and react appropriate.
     * @return the same instance as this
     */
    @NotNull
    @Override
    public ObservePromise<T> errorHandler(@NotNull ObserveErrorHandler observeErrorHandler) {
        // The handler is called immediately and synchronously on every registration, and it is not
        // stored.
        observeErrorHandler.observeFailed(failure);
        return this;
    }

    /**
     * {@inheritDoc}
     * In case of an ObservePromise of the given Failure State.ERROR will be returned.
     */
    @NotNull
    @Override
    public State state() {
        return State.ERROR;
    }

    /**
     * {@inheritDoc}
     * In case of an ObservePromise of the given Failure an RObject containing the State.ERROR will be returned.
     */
    @NotNull
    @Override
    public RObject<State> stateAsSolo() {
        // Builds a new constant holder on each call. Its value is always ERROR.
        return IObject.of(state());
    }

    @Override
    protected <P extends Promise<T> & InternalPromise<T>> P internalPromise() {
        // The assert runs only with assertions enabled. The cast is unchecked and relies on
        // Promise.failed returning an InternalPromise.
        assert delegate instanceof InternalPromise;
        return (P) delegate;
    }

    @NotNull
    @Override
    public ObservePromise<T> save() {
        super.save();
        return this;
    }

    //
    // Pass the comments directly though:
    //

    @Override
    @ApiStatus.Experimental
    public ObservePromise<T> comment(String text) {
        // Forwarded because the ObservePromise defaults ignore comments. The text goes onto the
        // delegate's backtrace instead.
        delegate.comment(text);
        return this;
    }

    @Override
    @ApiStatus.Experimental
    public ObservePromise<T> comment(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
        delegate.comment(type, methodName, fileName, lineNumber);
        return this;
    }
}
