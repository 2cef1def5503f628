/*
 * Shared base for the transaction wrappers. It stores whether the wrapped work needs write access.
 * When invoked, it looks up the current actor, checks that it is an objectbase actor, and hands
 * the callable to that actor's context for a read or write transaction.
 */
package com.calnolio.actor.objectbase._internal;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.ObjectbaseActorContext;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.concurrent.Callable;

@EnhancedBySuperJava
abstract class AbstractTransaction {
    /**
     * Set once at construction; true selects runInWriteTransaction, false selects
     * runInReadTransaction.
     */
    private final boolean write;

    AbstractTransaction(boolean write) {
        this.write = write;
    }

    /**
     * Runs the callable in a read or write transaction of the current objectbase actor.
     * A failure caused by shutdown is ignored.
     *
     * @param transaction the callable to run
     * @throws IllegalStateException if called outside of an objectbase actor
     */
    final void runInTransaction(Callable<Promise<Void>> transaction) {
        // The actor is looked up at call time, not when the wrapper is created, so one wrapper
        // runs under whichever objectbase actor invokes it.
        Actor actor = Actor.current();
        if (!(actor instanceof ObjectbaseActor)) {
            throw new IllegalStateException("Consumer that was wrapped to be executed inside a transaction was called outside the context of an objectbase actor!");
        }
        ObjectbaseActorContext objectbaseActorContext = ActorAccess.context(actor);
        if (write) {
            // This void method neither returns nor stores the resulting promise; catchThenAwait
            // turns a SHUTDOWN failure into an ok void promise and passes any other failure on as
            // a failed promise.
            objectbaseActorContext.runInWriteTransaction(transaction).catchThenAwait(failure -> {
                if (failure.reason() == Failure.BasicReason.SHUTDOWN) {
                    return Promise.okVoid();
                } else {
                    return Promise.failed(failure);
                }
            });
        } else {
            objectbaseActorContext.runInReadTransaction(transaction).catchThenAwait(failure -> {
                if (failure.reason() == Failure.BasicReason.SHUTDOWN) {
                    return Promise.okVoid();
                } else {
                    return Promise.failed(failure);
                }
            });
        }
    }
}
