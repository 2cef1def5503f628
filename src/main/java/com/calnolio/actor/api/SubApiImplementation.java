package com.calnolio.actor.api;

import com.calnolio.actor.Actor;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Supplier;

/**
 * Base class of an implementation for a SubApi interface, firing its events through the parent actor.
 */
@EnhancedBySuperJava
public abstract class SubApiImplementation implements Api {

  private final Actor actor;
  private final Class<? extends ActorApi> apiClass;
  private final String eventPrefix;

  public SubApiImplementation(Actor actor, Class<? extends ActorApi> apiClass, String eventPrefix) {
    this.actor = actor;
    this.apiClass = apiClass;
    this.eventPrefix = eventPrefix;
  }

  protected final void fireEvent(int eventId, Supplier<Object> event) {
    // Event keys join the prefix and id with a slash, e.g. prefix "chat" and id 3 give "chat/3",
    // always fired under the one apiClass.
    actor.fireEvent(apiClass, eventPrefix + "/" + eventId, event);
  }

  protected final Actor parentActor() {
    return actor;
  }
}
