/*
 * Forwards every Promise and InternalPromise call to the promise that subclasses supply through
 * internalPromise(), so a subclass only provides that delegate plus its own extra methods.
 * Chaining calls return whatever new promise the delegate creates, so later stages of a chain are
 * the delegate's promises rather than instances of the subclass. Only save() hands back this
 * wrapper. State queries read the delegate's state, so the wrapper keeps no completion state of
 * its own.
 */
package com.calnolio.actor.async._stageintegration;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Common class, delegates all methods of Promise and InternalPromise to {@link #internalPromise()}.
 */
@EnhancedBySuperJava
public abstract class AbstractDelegatingPromise<T> implements InternalPromise<T>, Promise<T> {

    /**
     * Each forwarded method calls this afresh, so returning a different object between calls would
     * split chaining, completion and state queries across separate promises.
     */
    protected abstract <P extends Promise<T> & InternalPromise<T>> P internalPromise();

    @Override
    public @NotNull <S> Promise<S> thenAwait(@NotNull Function<T, @NotNull Promise<S>> mapper) {
        // The result is the delegate's new promise, not a wrapper of this class; the mapper
        // receives the delegate's value.
        return internalPromise().thenAwait(mapper);
    }

    @Override
    public @NotNull <S> Promise<S> thenAwait(@NotNull Supplier<@NotNull Promise<S>> supplier) {
        return internalPromise().thenAwait(supplier);
    }

    @Override
    public @NotNull <S> Promise<S> thenMap(@NotNull Function<T, S> transformation) {
        return internalPromise().thenMap(transformation);
    }

    @Override
    public @NotNull <S> Promise<S> thenMap(@NotNull Supplier<S> transformation) {
        return internalPromise().thenMap(transformation);
    }

    @Override
    public @NotNull Promise<Void> thenDontWait(@NotNull Consumer<T> action) {
        return internalPromise().thenDontWait(action);
    }

    @Override
    public @NotNull Promise<Void> thenDontWait(@NotNull Runnable action) {
        return internalPromise().thenDontWait(action);
    }

    @Override
    public @NotNull Promise<Void> thenDontWait(@NotNull Consumer<T> completionAction,
                                               @NotNull Consumer<Failure> errorConsumer) {
        return internalPromise().thenDontWait(completionAction, errorConsumer);
    }

    @Override
    public @NotNull Promise<Void> thenDontWait(@NotNull Runnable completionAction,
                                               @NotNull Consumer<Failure> errorConsumer) {
        return internalPromise().thenDontWait(completionAction, errorConsumer);
    }

    @Override
    public @NotNull Promise<T> always(@NotNull Runnable action) {
        return internalPromise().always(action);
    }

    @Override
    public @NotNull Promise<T> catchThenAwait(@NotNull Function<Failure, @NotNull Promise<T>> errorHandler) {
        return internalPromise().catchThenAwait(errorHandler);
    }

    @Override
    public @NotNull Promise<T> catchThenMap(@NotNull Function<Failure, T> errorMapping) {
        return internalPromise().catchThenMap(errorMapping);
    }

    @Override
    public @NotNull Promise<Void> catchThenDontWait(@NotNull Consumer<Failure> failureConsumer) {
        return internalPromise().catchThenDontWait(failureConsumer);
    }

    @Override
    public Promise<T> withTimeout(long timeoutInMillis) {
        // The timeout is applied by the delegate, and the returned promise is the delegate's, not
        // this wrapper.
        return internalPromise().withTimeout(timeoutInMillis);
    }

    @Override
    public @NotNull Promise<T> save() {
        // Called only for its effect on the delegate; its return value is dropped.
        internalPromise().save();
        // Returning this keeps fluent calls on the wrapper, and subclasses override save() only to
        // narrow this return type.
        return this;
    }

    //
    // InternalPromise:
    //

    @Override
    public void done() {
        // Overrides InternalPromise's default done(), so completion goes straight to the delegate
        // instead of through the deprecated done(Runnable) default.
        internalPromise().done();
    }

    @Override
    public void onResult(Consumer<Result<T>> resultConsumer) {
        // The consumer is registered on the delegate and receives the delegate's Result.
        internalPromise().onResult(resultConsumer);
    }

    @Override
    public boolean isPending() {
        return internalPromise().isPending();
    }

    @Override
    public boolean isDone() {
        // Forwarded explicitly instead of the interface default that combines isSucceeded() and
        // isFailed(), so the delegate's own answer is used.
        return internalPromise().isDone();
    }

    @Override
    public boolean isSucceeded() {
        return internalPromise().isSucceeded();
    }

    @Override
    public boolean isFailed() {
        return internalPromise().isFailed();
    }

    @Override
    public boolean isActorBound() {
        // Reports whether the delegate, not this wrapper, is bound to an actor.
        return internalPromise().isActorBound();
    }
}
