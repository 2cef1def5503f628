package com.calnolio.actor.binding;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;

/**
 * Binding to a collection
 * <p>
 * A {@link Binding} provides access to a {@link RCollection} and the current binding state, i.e. state of
 * synchronisation. Note that the binding state may change at any point in time.
 * <p>
 * Use {@link #asPromise} to create a promise for the collection. This value will be available once the binding state becomes
 * {@link State#SYNCHRONIZED}, or fail if the state becomes {@link State#ERROR}.
 *
 * @param <T> the type of the bound collection
 */
@EnhancedBySuperJava
public interface Binding<T extends RCollection> {

    /**
     * Returns the current collection.
     */
    T value();

    /**
     * Returns the current state
     */
    State state();

    /**
     * Returns the current binding state as a SOLO.
     */
    RObject<State> stateAsSolo();


    /**
     * A binding that is already SYNCHRONIZED or ERROR gives a promise that is settled at once. In
     * any other state the promise stays pending until one of those two states is reached.
     */
    default Promise<T> asPromise() {
        if (state() == State.SYNCHRONIZED) {
            return Promise.of(value());
        } else if (state() == State.ERROR) {
            return Promise.failed(Failure.ofReason(new BindingErrorReason(), "Binding is in state error"));
        } else {
            PendingPromise<T> pendingPromise = Promise.pending();
            RObject<State> observableState = stateAsSolo();
            // An anonymous class rather than a lambda, because inside a lambda "this" would be the
            // binding and the listener could not unregister itself.
            observableState.onChanged(new Consumer<ObjectChangeEvent<State>>() {
                @Override
                public void accept(final ObjectChangeEvent<State> event) {
                    switch (event.newValue()) {
                        case SYNCHRONIZED: {
                            // The value is read when the state changes, not when asPromise was
                            // called.
                            pendingPromise.ok(value());
                            // The listener is removed after the first SYNCHRONIZED or ERROR, so
                            // the promise is settled only once. Other states are ignored.
                            observableState.offChanged(this);
                            break;
                        }
                        case ERROR: {
                            pendingPromise.fail(Failure.ofReason(new BindingErrorReason(), "Binding is in state error"));
                            observableState.offChanged(this);
                            break;
                        }
                    }
                }
            });
            return pendingPromise;
        }
    }

}
