/*
 * Wraps plain callbacks so that each invocation runs inside a read or write transaction of the
 * objectbase actor that is current when the callback is called. Every read overload passes false
 * and every write overload passes true as the write flag. The four pairs cover consumers,
 * runnables, and their promise-returning forms, a Function or Supplier whose returned promise
 * becomes the result of the transaction callable.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase._internal.TransactionConsumer;
import com.calnolio.actor.objectbase._internal.TransactionFunction;
import com.calnolio.actor.objectbase._internal.TransactionRunnable;
import com.calnolio.actor.objectbase._internal.TransactionSupplier;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

@EnhancedBySuperJava
public final class Transaction {
    public static <T> Consumer<T> read(Consumer<T> consumer) {
        return new TransactionConsumer<>(consumer, false);
    }

    public static <T> Consumer<T> write(Consumer<T> consumer) {
        return new TransactionConsumer<>(consumer, true);
    }

    public static Runnable read(Runnable runnable) {
        return new TransactionRunnable(runnable, false);
    }

    public static Runnable write(Runnable runnable) {
        return new TransactionRunnable(runnable, true);
    }

    /**
     * Returns a Consumer rather than a Function, so the caller gets no promise back, because the
     * wrapper's accept is void.
     */
    public static <T> Consumer<T> read(Function<T, Promise<Void>> function) {
        return new TransactionFunction<>(function, false);
    }

    public static <T> Consumer<T> write(Function<T, Promise<Void>> function) {
        return new TransactionFunction<>(function, true);
    }

    public static Runnable read(Supplier<Promise<Void>> supplier) {
        return new TransactionSupplier(supplier, false);
    }

    public static Runnable write(Supplier<Promise<Void>> supplier) {
        return new TransactionSupplier(supplier, true);
    }

}
