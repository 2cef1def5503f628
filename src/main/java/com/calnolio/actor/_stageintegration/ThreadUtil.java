package com.calnolio.actor._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class ThreadUtil {
    private ThreadUtil() {
    }

    /**
     * Refuses a call made outside a task of the given actor.
     *
     * @throws IllegalStateException if the current thread does not run a task of the actor
     */
    public static void checkContext(@NotNull final Actor actor) {
        if (!Actor.hasCurrent() || Actor.current() != actor) {
            throw new IllegalStateException("Called outside the context of " + actor);
        }
    }
}
