/*
 * Consumer wrapper whose accept runs the wrapped function with its argument inside a read or write
 * transaction, with the function's own promise as the callable's result rather than an immediate
 * ok void.
 */
package com.calnolio.actor.objectbase._internal;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;
import java.util.function.Function;

@EnhancedBySuperJava
public final class TransactionFunction<T> extends AbstractTransaction implements Consumer<T> {
    private final Function<T, Promise<Void>> function;

    public TransactionFunction(Function<T, Promise<Void>> function, boolean write) {
        super(write);
        this.function = function;
    }

    @Override
    public void accept(T t) {
        runInTransaction(() -> function.apply(t));
    }
}
