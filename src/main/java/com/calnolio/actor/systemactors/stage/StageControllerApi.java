package com.calnolio.actor.systemactors.stage;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Observe;
import com.calnolio.actor.annotation.SubApi;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.actor.systemactors.stage._internal._StageControllerApiProxy;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * A stage controller provides statistics and management functionality related to a stage instance.<br>
 * <br>
 * The stage controller itself is an actor and provides an observable collection of running actors
 * and a {@link StageStatisticsApi statistics} sub-API for accessing runtime system information of a stage.
 */
@EnhancedBySuperJava
@ActorApiId(vendorId = 779, classId = 4890)
public interface StageControllerApi extends ActorApi {

    /**
     * Gets a proxy instance for accessing the {@link StageControllerApi}.
     *
     * @param instanceUri the URI of the stage controller actor instance to create a proxy object for
     * @return an API proxy for the stage controller actor instance
     */
    static StageControllerApi of(final ActorAddress instanceUri) {
        // Creates a new proxy on every call, with nothing cached between calls.
        return new _StageControllerApiProxy(instanceUri);
    }

    /**
     * An observable collection of the stage local actor addresses of currently running actors in the stage.
     * <p>
     * New additions to the collection are delivered whenever the stage registers a new actor instance.
     * Deletions from the collection are delivered on instance removal.
     * The collection is read-only and can be cloned to create a local copy.
     *
     * @return an observable set of running actor addresses
     */
    @Observe(1)
    ObservePromise<RSet<ActorAddress>> runningActors();

    /**
     * Obtains a {@link StageStatisticsApi} sub-API of this API that provides access to accompanying statistical data.
     *
     * @return the stage statistics sub-API
     */
    @SubApi(500)
    StageStatisticsApi stageStatistics();

    /**
     * Obtains an {@link ObjectbaseActorRegistryApi} sub-API of this API that provides functionality related to
     * Objectbase actors (e.g. running instances etc).
     * <p>
     * This is no full actor API, but just a sub-API for this stage controller and can only be obtained from this
     * parent API but not from (or by) outside actors.
     * <p>
     * Not supported in this version.
     *
     * @return the objectbase actor registry sub-API
     */
    @SubApi(501)
    default ObjectbaseActorRegistryApi objectBaseActorRegistry() {
        // This default always throws. Only an implementation that overrides it can return a
        // registry sub-API under id 501. Callers going through the default get
        // IllegalStateException instead of a proxy.
        throw new IllegalStateException("Objectbase actor registry not supported in this version!");
    }

}
