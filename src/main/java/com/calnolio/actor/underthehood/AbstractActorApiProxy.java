package com.calnolio.actor.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor._stageintegration.StageAccess;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.worker.WorkerConfiguration;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * Passes an empty operation prefix, so the operation ids of top-level actor proxies stay
 * unchanged.
 */
@EnhancedBySuperJava
public abstract class AbstractActorApiProxy extends AbstractApiProxy implements ActorApi {
  protected AbstractActorApiProxy(ActorAddress targetAddress) {
    super(targetAddress, "");
  }

  /**
   * Creates a proxy which forwards its calls to a worker created via
   * {@link StageAccess}.
   *
   * @param classId the class id of the worker
   * @param config the configuration of the worker
   */
  protected AbstractActorApiProxy(@NotNull ClassId classId, @NotNull WorkerConfiguration config) {
    // The target address comes from the worker proxy context, not from a caller-supplied
    // ActorAddress.
    super(StageAccess.stageAccess().createWorkerProxy(classId, config), "");
  }
}
