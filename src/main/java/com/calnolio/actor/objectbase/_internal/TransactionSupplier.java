/*
 * Runnable wrapper whose run invokes the supplier inside a read or write transaction, so the
 * promise it supplies becomes the callable's result.
 */
package com.calnolio.actor.objectbase._internal;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Supplier;

@EnhancedBySuperJava
public final class TransactionSupplier extends AbstractTransaction implements Runnable{
    private final Supplier<Promise<Void>> supplier;

    public TransactionSupplier(Supplier<Promise<Void>> supplier, boolean write) {
        super(write);
        this.supplier = supplier;

    }

    @Override
    public void run() {
        // The method reference fits Callable because Supplier.get has the same shape, and get is
        // only invoked when the callable itself is called.
        runInTransaction(supplier::get);
    }
}
