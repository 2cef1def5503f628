package com.calnolio.actor.api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Function;

/**
 * This is the common parent of all interfaces that represent an actor API.
 */
@EnhancedBySuperJava
public interface ActorApi extends Api {

  /**
   * Placeholder for the proxy of an actor API; calls are replaced by SuperJava. Throws if the actor was not
   * transpiled.
   *
   * @param <T> class or interface type
   * @return Proxy for the given type
   */
  static <T extends ActorApi> T replacedBySuperJava() {
    // Reaching this line means the call site was never rewritten; the message names the SuperJava
    // component that must be enabled for actors.
    throw new IllegalStateException("No proxy for actor available! Please ensure that all actors are transpiled by SuperJava with the SuperJava component: 'actor'.");
  }

  /**
   * Creates the API for the given address with the given factory.
   */
  static <T extends ActorApi> T getOrCreateApi(ActorAddress address, Class<T> apiClass,
      Function<ActorAddress, T> factory) {
    // The factory is applied on every call, so each call yields whatever instance the factory
    // returns for that address.
    return factory.apply(address);
  }

}
