/*
 * Sub-API proxy for stage statistics that runs on its parent's context and prefixes the local ids
 * "1" to "5" with the prefix it was given. Free memory, total memory and load average are
 * registered as observables. Max memory and core count are one-shot calls whose replies are read
 * as long and int.
 */
package com.calnolio.actor.systemactors.stage._internal;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.systemactors.stage.StageStatisticsApi;
import com.calnolio.actor.underthehood.AbstractApiProxy;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class _StageStatisticsApiProxy extends AbstractApiProxy implements StageStatisticsApi {
  /**
   * Creates a new _StageStatisticsApiProxy for the given values.
   * @param parentProxy the proxy whose context is shared
   * @param operationPrefix the operation id prefix for this sub-api
   */
  _StageStatisticsApiProxy(@NotNull AbstractApiProxy parentProxy, @NotNull String operationPrefix) {
    // Takes the parent's ProxyContext and therefore its target address; no new context is
    // requested from the stage.
    super(parentProxy, operationPrefix);
  }

  @Override
  public ObservePromise<RLong> freeMemory() {
    // Observe parameters need the full id, so it is prefixed here. With prefix "779,4890/500" this
    // gives "779,4890/500/1".
    return registerObservableLong(
        new ObserveCallParameters(this.targetAddress, createOperationId("1"), argsWriter -> {
    }));
  }

  @Override
  public ObservePromise<RLong> totalMemory() {
    return registerObservableLong(
        new ObserveCallParameters(this.targetAddress, createOperationId("2"), argsWriter -> {
    }));
  }

  @Override
  public Promise<Long> maxMemory() {
    // Unlike the observe methods, call applies the prefix itself, so only the local id "3" is
    // passed.
    return call("3", writer -> { }, ValueReader::readLong);
  }

  @Override
  public Promise<Integer> cpuCores() {
    return call("4", writer -> { }, ValueReader::readInt);
  }

  @Override
  public ObservePromise<RDouble> systemLoadAverage() {
    return registerObservableDouble(
        new ObserveCallParameters(this.targetAddress, createOperationId("5"), argsWriter -> {
    }));
  }
}
