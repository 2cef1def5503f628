/*
 * A scope in which an actor's work runs. Callers can attach termination handlers keyed by an
 * object, as promisePending does, and every method has a default.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public interface RunContext {
    default boolean isCurrentContext() {
        return false;
    }

    default void addContextTerminationHandler(final Object toAdd, final Runnable handler) {
    }

    default void removeContextTerminationHandler(final Object toRemove) {
    }

    /**
     * NONE counts as current when no actor is current, or when the current actor's run context is
     * NONE itself. It keeps the empty handler defaults, so handlers added to it are dropped and
     * never run.
     */
    RunContext NONE = new RunContext() {
        @Override
        public boolean isCurrentContext() {
            return !Actor.hasCurrent() || ActorAccess.context(Actor.current()).currentRunContext() == this;
        }
    };
}
