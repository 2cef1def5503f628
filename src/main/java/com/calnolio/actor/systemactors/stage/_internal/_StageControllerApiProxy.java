/*
 * Client-side proxy for the stage controller. runningActors registers an observable set whose
 * elements are read as ActorAddress values. The statistics and registry sub-APIs are each served
 * by one proxy built per instance, under the operation prefixes "779,4890/500" and "779,4890/501".
 */
package com.calnolio.actor.systemactors.stage._internal;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.actor.objectbase.observer.registry._impl._ObjectbaseActorRegistryApiProxy;
import com.calnolio.actor.systemactors.stage.StageControllerApi;
import com.calnolio.actor.systemactors.stage.StageStatisticsApi;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _StageControllerApiProxy extends AbstractActorApiProxy implements StageControllerApi {
  /**
   * Field initializers run after super(targetAddress), so the context this sub-proxy copies from
   * its parent is already set. Its first operation id becomes "779,4890/500/1".
   */
  private final StageStatisticsApi statisticsProxy = 
      new _StageStatisticsApiProxy(this, "779,4890/500");

  private final ObjectbaseActorRegistryApi registryProxy = 
      new _ObjectbaseActorRegistryApiProxy(this, "779,4890/501");

  /**
   * Creates a new _StageControllerApiProxy for the given ActorAddress.
   * @param targetAddress the address of the remote actor
   */
  public _StageControllerApiProxy(ActorAddress targetAddress) {
    super(targetAddress);
  }

  @Override
  public ObservePromise<RSet<ActorAddress>> runningActors() {
    // This proxy's own prefix is empty, so createOperationId returns "779,4890/1" unchanged. The
    // args writer writes nothing.
    return registerObservableSet(
        new ObserveCallParameters(this.targetAddress, createOperationId("779,4890/1"), argsWriter -> {
    }), r -> r.readBeamable(ActorAddress.class));
  }

  @Override
  public StageStatisticsApi stageStatistics() {
    // Returns the same instance on every call.
    return statisticsProxy;
  }

  @Override
  public ObjectbaseActorRegistryApi objectBaseActorRegistry() {
    return registryProxy;
  }
}
