package com.calnolio.actor.async.observe;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async._stageintegration.AbstractDelegatingPromise;
import com.calnolio.actor.async._stageintegration.InternalPromise;
import com.calnolio.actor.binding.State;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PromiseObservePromise is a specific ObservePromise that decorates an existing Promise and supplies
 * the observation state derived from that promise, allowing bindings to it.
 *
 * @param <T> is the type of collection expected to be protected by the ObservePromise.
 */
@EnhancedBySuperJava
final class PromiseObservePromise<T extends RCollection> extends AbstractDelegatingPromise<T> implements ObservePromise<T> {

    @NotNull private final Promise<T> delegate;
    /**
     * Starts UNINITIALISED and is set once, when the delegate completes.
     */
    private final WObject<State> state = WObject.of(State.UNINITIALISED);

    /**
     * Set once the delegate fails, so a handler registered afterwards still receives the failure.
     */
    @Nullable private Failure failure;
    @Nullable private ObserveErrorHandler errorHandler;

    /**
     * PromiseObservePromise for the given delegate promise.
     * This class binds to the states of the promise and provides these information as States.
     *
     * @param delegate to create the ObservePromise for.
     */
    PromiseObservePromise(@NotNull Promise<T> delegate) {
        this.delegate = delegate;
        // On failure the state becomes ERROR before the handler runs, so a handler reading state()
        // sees ERROR.
        delegate
            .thenDontWait(collection -> state.set(State.SYNCHRONIZED))
            .catchThenDontWait(failure -> {
                state.set(State.ERROR);
                if(errorHandler != null) {
                    errorHandler.observeFailed(failure);
                }
                // Stored after any current handler was notified. A handler registered later is
                // notified from errorHandler instead.
                this.failure = failure;
            });
    }

    /**
     * As there is no collection protected the ObservePromise throws an UnsupportedOperationException.
     *
     * @return nothing
     * @throws UnsupportedOperationException as there is no collection protected.
     */
    @NotNull
    @Override
    public T value() {
        throw new UnsupportedOperationException("Do not call for promise based ObservePromise!");
    }

    /**
     * In case of an ObservePromise of a Promise the ErrorHandler will be only called if the promise fails but not for receiving
     * intermediate states.
     *
     * @param observeErrorHandler to be notified of the present failure and react appropriate.
     * @return the same instance as this, with the additionally added error handler.
     */
    @NotNull
    @Override
    public ObservePromise<T> errorHandler(@NotNull ObserveErrorHandler observeErrorHandler) {
        // Replaces any earlier handler. Only the most recently registered one is notified of a
        // later failure.
        errorHandler = observeErrorHandler;
        if(failure != null) {
            errorHandler.observeFailed(failure);
        }
        return this;
    }

    @NotNull
    @Override
    public State state() {
        return state.get();
    }

    @NotNull
    @Override
    public RObject<State> stateAsSolo() {
        // Returns the live writable holder, so observers see the change away from UNINITIALISED.
        return state;
    }

    @Override
    protected <P extends Promise<T> & InternalPromise<T>> P internalPromise() {
        assert delegate instanceof InternalPromise;
        // The assert runs only with assertions enabled. The unchecked cast relies on the decorated
        // promise being an InternalPromise.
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
