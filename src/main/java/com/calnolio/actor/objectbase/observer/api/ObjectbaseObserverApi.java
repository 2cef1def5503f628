/*
 * Declares the remote query interface through which an actor can ask another actor for an
 * objectbase's roots, its current revision, single field values and pages of list, map and set
 * contents. Each query carries a numeric id in its annotation and answers with a Promise, so
 * results arrive asynchronously. The static factory builds a proxy bound to a target address and
 * an observer prefix.
 */
package com.calnolio.actor.objectbase.observer.api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.Api;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer._impl._ObjectbaseObserverApiProxy;
import com.calnolio.actor.objectbase.observer.api.data.AbstractAddressableObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public interface ObjectbaseObserverApi extends Api {

    int SUB_API_ID = 4711;

    String SUB_API_PREFIX = "genericObserver";

    /**
     * The prefix given here goes to the proxy as passed; callers choose it per target.
     */
    static ObjectbaseObserverApi of(ActorAddress target, String objectbaseObserverPrefix) {
        return new _ObjectbaseObserverApiProxy(target,objectbaseObserverPrefix);
    }

    @Query(1)
    @NotNull Promise<IMap<Integer, AbstractAddressableObjectbaseData>> getRoots();

    @Query(2)
    @NotNull Promise<ObjectbaseData> getFieldData(DefaultObjectbaseData objectOrIdentityData, int fieldIndex); 
    
    @Query(3)
    @NotNull Promise<Long> getCurrentRevisionID();

    @Query(4)
    @NotNull Promise<PartialList<ObjectbaseData>> getListData(ListObjectbaseData objectOrIdentityData, int offset, int limit);

	@Query(5)
	@NotNull Promise<PartialList<ObjectbaseDataPair>> getMapData(MapObjectbaseData objectOrIdentityData, int offset,
			int limit);

	@Query(6)
	@NotNull Promise<PartialList<ObjectbaseData>> getSetData(SetObjectbaseData objectOrIdentityData, int offset,
			int limit);

}
