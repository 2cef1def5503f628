/*
 * Actor base that takes its address and name from an objectbase configuration, keeps that
 * configuration for ActorAccess, and disallows reactive streams.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public abstract class InternalObjectbaseActor extends Actor {
    private final ObjectbaseActorConfiguration configuration;

    /**
     * configuration must not be null, because its address and name are read for the super call
     * before the field is set.
     */
    public InternalObjectbaseActor(final ObjectbaseActorConfiguration configuration) {
        super(configuration.actorAddress(), configuration.actorName());
        this.configuration = configuration;
    }

    final ObjectbaseActorConfiguration objectbaseConfiguration() {
        return configuration;
    }

    @Override
    protected boolean reactiveStreamsAllowed() {
        return false;
    }
}
