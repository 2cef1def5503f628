package com.calnolio.actor.objectbase.observer.registry._impl;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.observer.api.data.AbstractAddressableObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.actor.underthehood.AbstractApiProxy;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class _ObjectbaseActorRegistryApiProxy extends AbstractApiProxy implements ObjectbaseActorRegistryApi {

    public _ObjectbaseActorRegistryApiProxy(final @NotNull AbstractApiProxy parentApi, @NotNull final String apiId) {
        super(parentApi, apiId);
    }

    public _ObjectbaseActorRegistryApiProxy(final ActorAddress instanceUri, final String apiId) {
        super(instanceUri, apiId);
    }

    //CHECKSTYLE:OFF
    //@GeneratedBy(._ObjectbaseActorRegistryApiProxy)start
    @Override
    public ObservePromise<RList<ObjectbaseActorRegistryApi.ActorDetails>> runningObjectbaseActors() {
        final ObserveCallParameters prms = new ObserveCallParameters(
            targetAddress, createOperationId("3"), 
            w -> {}
        );
        return registerObservableList(prms, 
            r -> r.readBeamable(ObjectbaseActorRegistryApi.ActorDetails.class)
        );
    }

    @Override
    public Promise<IMap<Integer, AbstractAddressableObjectbaseData>> getRoots(long revisionID) {
        return call(/* opCode = */ "101", w -> w
            .writeLong(revisionID)
        ,
            r -> r.readBeamable(IMap.class, 
                elem -> elem.readInt(), 
                elem -> elem.readBeamable(AbstractAddressableObjectbaseData.class)
            ));
    }

    @Override
    public Promise<ObjectbaseData> getFieldData(long revisionID, DefaultObjectbaseData enclosingObjectData, int fieldID) {
        return call(/* opCode = */ "102", w -> w
            .writeLong(revisionID)
            .writeBeamable(enclosingObjectData)
            .writeInt(fieldID)
        ,
            r -> r.readBeamable(ObjectbaseData.class)
        );
    }

    @Override
    public Promise<Long> getCurrentRevisionID(long session) {
        return call(/* opCode = */ "103", w -> w
            .writeLong(session)
        ,
            ValueReader::readLong
        );
    }

    @Override
    public Promise<PartialList<ObjectbaseData>> getListData(long revisionID, ListObjectbaseData listObjectData, int from, int to) {
        return call(/* opCode = */ "104", w -> w
            .writeLong(revisionID)
            .writeBeamable(listObjectData)
            .writeInt(from)
            .writeInt(to)
        ,
            r -> r.readBeamable(PartialList.class, 
                elem -> elem.readBeamable(ObjectbaseData.class)
            ));
    }

    @Override
    public Promise<PartialList<ObjectbaseDataPair>> getMapData(long revisionID, MapObjectbaseData mapObjectData, int from, int to) {
        return call(/* opCode = */ "105", w -> w
            .writeLong(revisionID)
            .writeBeamable(mapObjectData)
            .writeInt(from)
            .writeInt(to)
        ,
            r -> r.readBeamable(PartialList.class, 
                elem -> elem.readBeamable(ObjectbaseDataPair.class)
            ));
    }

    @Override
    public Promise<PartialList<ObjectbaseData>> getSetData(long revisionID, SetObjectbaseData setObjectData, int from, int to) {
        return call(/* opCode = */ "106", w -> w
            .writeLong(revisionID)
            .writeBeamable(setObjectData)
            .writeInt(from)
            .writeInt(to)
        ,
            r -> r.readBeamable(PartialList.class, 
                elem -> elem.readBeamable(ObjectbaseData.class)
            ));
    }
    
    //@GeneratedBy(._ObjectbaseActorRegistryApiProxy)end
    //CHECKSTYLE:ON
}
