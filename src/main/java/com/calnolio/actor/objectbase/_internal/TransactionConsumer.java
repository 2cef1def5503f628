/*
 * Consumer wrapper that, on each accept, runs the wrapped consumer with the same argument inside a
 * read or write transaction and returns an ok void promise as the callable's result once the
 * consumer returns.
 */
package com.calnolio.actor.objectbase._internal;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;

@EnhancedBySuperJava
public final class TransactionConsumer<T> extends AbstractTransaction implements Consumer<T> {
    private final Consumer<T> consumer;

    public TransactionConsumer(Consumer<T> consumer, boolean write) {
        super(write);
        this.consumer = consumer;
    }

    @Override
    public void accept(T t) {
        runInTransaction(() -> {
            consumer.accept(t);
            return Promise.okVoid();
        });
    }
}
