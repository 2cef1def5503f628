package com.calnolio.actor.async.observe;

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
 * SynchronizedObservePromise is a specific ObservePromise that holds a collection whose value is already present,
 * which means that {@link ObservePromise#state()} returns {@link State#SYNCHRONIZED}.
 *
 * @param <T> is the type of collection expected to be protected by the ObservePromise.
 */
@EnhancedBySuperJava
final class SynchronizedObservePromise<T extends RCollection> extends AbstractDelegatingPromise<T> implements ObservePromise<T> {

    @NotNull private final T collection;
    @NotNull private final Promise<T> delegate;

    /**
     * Constructor to create a synchronized ObservePromise for the given collection.
     *
     * @param collection to create fast promise from.
     */
    SynchronizedObservePromise(@NotNull T collection) {
        // Already succeeded with the collection, so chained Promise methods run with it directly.
        delegate = Promise.of(collection);
        this.collection = collection;
    }

    /**
     * {@inheritDoc}
     * The collection stored in this ObservePromise can be retrieved from the same and will be returned.
     *
     * @return the collection stored in this ObservePromise.
     */
    @NotNull
    @Override
    public T value() {
        return collection;
    }

    /**
     * @param observeErrorHandler to be notified of the present failure and react appropriate.
     * @return the same instance as this.
     */
    @NotNull
    @Override
    public ObservePromise<T> errorHandler(@NotNull ObserveErrorHandler observeErrorHandler) {
        // The handler is ignored and never called, since this promise cannot fail.
        return this;
    }

    /**
     * A SynchronizedObservePromise is always in {@link State#SYNCHRONIZED}.
     *
     * @return {@link State#SYNCHRONIZED}
     */
    @NotNull
    @Override
    public State state() {
        return State.SYNCHRONIZED;
    }

    /**
     * @return an RObject for the state constant. The same constant can be retrieved with {@link #state()}.
     */
    @NotNull
    @Override
    public RObject<State> stateAsSolo() {
        // A new constant holder per call. Its value never changes from SYNCHRONIZED.
        return IObject.of(state());
    }

    @Override
    protected <P extends Promise<T> & InternalPromise<T>> P internalPromise() {
        // The assert runs only with assertions enabled. The unchecked cast relies on Promise.of
        // returning an InternalPromise.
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
        // Forwarded because the ObservePromise defaults ignore comments.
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
