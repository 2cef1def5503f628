/*
 * Actor base with a one-way abort flag that ActorAccess.abortWorker sets and the worker reads
 * through aborted().
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.concurrent.atomic.AtomicBoolean;

@EnhancedBySuperJava
public abstract class InternalWorker extends Actor {
    /**
     * An AtomicBoolean, so the worker sees a flag set from another thread. Nothing in this class
     * clears it again.
     */
    private final AtomicBoolean abortFlag = new AtomicBoolean(false);

    protected InternalWorker(final ActorAddress address, final String name) {
        super(address, name);
    }

    final void markAborted() {
        abortFlag.set(true);
    }

    public boolean aborted() {
        return abortFlag.get();
    }
}
