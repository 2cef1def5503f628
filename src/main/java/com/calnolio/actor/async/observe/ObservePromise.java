package com.calnolio.actor.async.observe;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.binding.Binding;
import com.calnolio.actor.binding.State;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ObservePromise fulfils the same role as the Promise but it is able to hold a collection at the same time.
 * It is used between an API and an actor to transport state and maybe value of an already present collection.
 * The ObservePromise implements additionally the Binding interface, to allow the collection state to be observed.
 *
 * An ObservePromise may be an instance of:
 *  - {@link SynchronizedObservePromise} - which holds a collection that is in state SYNCHRONIZED.
 *  - {@link FailedObservePromise} - which is not bound to a collection because its state is ERROR.
 *  - {@link PromiseObservePromise} - which decorates a Promise to also provide Binding functionalities.
 *
 *  @param <T> is the type of Collection that an ObservePromise is protecting.
 */
@ApiStatus.NonExtendable
@EnhancedBySuperJava
public interface ObservePromise<T extends RCollection> extends Promise<T>, Binding<T> {

    /**
     * Provides a new ObservePromise for the given collection.
     *
     * @param collection is the collection to provide in the ObservePromise.
     * @param <C> is the type of collection to set type for the ObservePromise.
     * @return a new ObservePromise for the given collection.
     */
    static <C extends RCollection> ObservePromise<C> of(@NotNull C collection) {
        // The collection is treated as already present, so the result never fails and its state
        // stays SYNCHRONIZED.
        return new SynchronizedObservePromise<>(collection);
    }

    /**
     * Provides a new ObservePromise for the given Promise.
     *
     * @param promise is the promise to be decorated with Binding Functionalities in this ObservePromise.
     * @param <C> is the type of collection to set type for the ObservePromise.
     * @return a new ObservePromise for the given Promise.
     */
    static <C extends RCollection> ObservePromise<C> of(@NotNull Promise<C> promise){
        // State starts UNINITIALISED and follows the promise: SYNCHRONIZED on success, ERROR on
        // failure. value() always throws for this kind.
        return new PromiseObservePromise<>(promise);
    }

    /**
     * Provides a new ObservePromise for the given Failure.
     *
     * @param failure is the Failure to set for the ObservePromise.
     * @param <C> is the type of collection to set type for the ObservePromise.
     * @return a new ObservePromise with the given Failure set.
     */
    static <C extends RCollection> ObservePromise<C> failed(Failure failure) {
        // value() always throws, and an error handler is called as soon as it is registered.
        return new FailedObservePromise<>(failure);
    }

    /**
     * Collection protected and made available via ObservePromise.
     * In case the ObservePromise is a {@link FailedObservePromise} the method must throw an UnsupportedOperationException.
     *
     * @return the collection protected and made available via the given ObservePromise.
     * @throws UnsupportedOperationException if this ObservePromise is not bound to a collection.
     */
    @Override
    @NotNull
    T value();

    /**
     * Registers the specified handler, which is called with the failure if this ObservePromise fails,
     * and returns the same ObservePromise.
     *
     * @param observeErrorHandler to react on the observe error
     * @return the same ObservePromise
     */
    @NotNull
    @Contract("_ -> this")
    ObservePromise<T> errorHandler(@NotNull ObserveErrorHandler observeErrorHandler);



    //
    // Semantic Binding methods:
    //

    /**
     * State of the collection observed by the ObservePromise.
     * In case the ObservePromise is a {@link FailedObservePromise} the method MUST return {@link State#ERROR}.
     *
     * @return the observation state of the collection.
     */
    @Override
    @NotNull
    State state();

    /**
     * Observable observation state changes to the collection are available via RObject instance.
     * In case the ObservePromise is a {@link FailedObservePromise} the method MUST return an RObject with the constant value {@link State#ERROR}.
     *
     * @return observation state as return type, can be observed if necessary.
     */
    @Override
    @NotNull
    RObject<State> stateAsSolo();

    /**
     * Returns this instance with the static API of a Promise.
     *
     * @return the same instance as this.
     */
    @Override
    default Promise<T> asPromise() {
        // No copy and no wrapper: the same object, seen through the Promise type.
        return this;
    }

    /**
     * Saves the promise, see {@link Promise#save()}.
     *
     * @return the same ObservePromise.
     */
    @Override
    @ApiStatus.Experimental
    @NotNull
    default ObservePromise<T> save() {
        // Calls the Promise default explicitly and then returns this, so the fluent chain keeps
        // the ObservePromise type.
        Promise.super.save();
        return this;
    }

    //
    // Fluent comment API:
    //

    /**
     * See {@link Promise#comment(String)}. The default does nothing.
     *
     * @param text your note to put into the stack trace. Not intended for logging, more like inline documentation.
     * @return the same promise instance as this
     */
    @Override
    @ApiStatus.Experimental
    default ObservePromise<T> comment(String text) {
        // All three implementations in this package override both comment methods to forward to
        // their delegate promise. Only implementations without such overrides get this no-op.
        return this;
    }

    /**
     * See {@link Promise#comment(Class, String, String, int)}. The default does nothing.
     *
     * @param type the comment is associated with
     * @param methodName of the method
     * @param fileName optional file to associate with
     * @param lineNumber (can be anything)
     *
     * @return the same promise instance as this
     */
    @Override
    @ApiStatus.Experimental
    default ObservePromise<T> comment(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
        return this;
    }
}
