package com.calnolio.actor.worker;

import com.calnolio.actor.api.ActorApi;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Marker interface for <em>worker api</em> implementations.
 */
@EnhancedBySuperJava
public interface WorkerApi extends ActorApi {
}
