/*
 * Runnable wrapper that, on each run, runs the wrapped runnable inside a read or write transaction
 * and then yields an ok void promise as the callable's result.
 */
package com.calnolio.actor.objectbase._internal;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public final class TransactionRunnable extends AbstractTransaction implements Runnable {
    private final Runnable runnable;

    public TransactionRunnable(Runnable runnable, boolean write) {
        super(write);
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runInTransaction(() -> {
            runnable.run();
            return Promise.okVoid();
        });
    }
}
