/*
 * Adds objectbase services to the actor context: numbered root objects, read and write
 * transactions whose bodies return promises, snapshots written to a tunnel, and access to
 * statistics and observers.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseStatisticsApi;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.objectbase.ObjectbaseException;

import java.util.concurrent.Callable;

@EnhancedBySuperJava
public interface ObjectbaseActorContext extends ActorContext {
    <T extends BeamableObject> T getRoot(int no);

    <T> Promise<T> runInWriteTransaction(Callable<Promise<T>> transaction);

    <T> Promise<T> runInReadTransaction(Callable<Promise<T>> transaction);

    /**
     * Unlike the promise-returning methods, this reports errors by throwing ObjectbaseException or
     * InterruptedException.
     */
    void createSnapshot(WParticleTunnel sink) throws ObjectbaseException, InterruptedException;

    ObjectbaseStatisticsApi getStatisticsAccess();

    ObjectbaseObserverApi getObserverAccess();
}
