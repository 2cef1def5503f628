/*
 * Client-side proxy for the objectbase actor registry API. Each method turns a Java call into a
 * remote operation on targetAddress and returns a promise for the decoded reply. Every request
 * pairs an operation code with a writer lambda that serializes the arguments in order and a reader
 * lambda that rebuilds the result. runningObjectbaseActors opens an observable list under code
 * "3", and the other methods are one-shot calls under codes "101" to "106".
 */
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

    /**
     * Attaches this proxy under an existing parent proxy rather than a raw actor address, and
     * passes apiId on to the superclass unchanged.
     */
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
        // The writer is empty because the observation takes no arguments. The operation id comes
        // from createOperationId("3"), unlike the one-shot calls below, which pass the bare code
        // string.
        final ObserveCallParameters prms = new ObserveCallParameters(
            targetAddress, createOperationId("3"), 
            w -> {}
        );
        // Each element that arrives on the observed list is decoded as an ActorDetails beamable.
        return registerObservableList(prms, 
            r -> r.readBeamable(ObjectbaseActorRegistryApi.ActorDetails.class)
        );
    }

    @Override
    public Promise<IMap<Integer, AbstractAddressableObjectbaseData>> getRoots(long actor) {
        // Only the actor id is sent. The reply is read as an IMap whose keys come through readInt
        // and whose values are AbstractAddressableObjectbaseData beamables.
        return call(/* opCode = */ "101", w -> w
            .writeLong(actor)
        ,
            r -> r.readBeamable(IMap.class, 
                elem -> elem.readInt(), 
                elem -> elem.readBeamable(AbstractAddressableObjectbaseData.class)
            ));
    }

    @Override
    public Promise<ObjectbaseData> getFieldData(long actor, DefaultObjectbaseData enclosingObjectData, int fieldID) {
        // The write order fixes the payload layout: actor id, then the enclosing object's data,
        // then the field id. Reordering these writes changes what the receiver decodes.
        return call(/* opCode = */ "102", w -> w
            .writeLong(actor)
            .writeBeamable(enclosingObjectData)
            .writeInt(fieldID)
        ,
            r -> r.readBeamable(ObjectbaseData.class)
        );
    }

    @Override
    public Promise<Long> getCurrentRevisionID(long actor) {
        // The reply is a single long, read by ValueReader::readLong and boxed into the promise's
        // Long.
        return call(/* opCode = */ "103", w -> w
            .writeLong(actor)
        ,
            ValueReader::readLong
        );
    }

    @Override
    public Promise<PartialList<ObjectbaseData>> getListData(long actor, ListObjectbaseData listObjectData, int startIndex, int length) {
        // startIndex and length follow the list descriptor as two ints. Each element of the
        // returned PartialList is decoded as ObjectbaseData.
        return call(/* opCode = */ "104", w -> w
            .writeLong(actor)
            .writeBeamable(listObjectData)
            .writeInt(startIndex)
            .writeInt(length)
        ,
            r -> r.readBeamable(PartialList.class, 
                elem -> elem.readBeamable(ObjectbaseData.class)
            ));
    }

    @Override
    public Promise<PartialList<ObjectbaseDataPair>> getMapData(long actor, MapObjectbaseData mapObjectData, int startIndex, int length) {
        // Same paging layout as getListData, but each reply element is an ObjectbaseDataPair.
        return call(/* opCode = */ "105", w -> w
            .writeLong(actor)
            .writeBeamable(mapObjectData)
            .writeInt(startIndex)
            .writeInt(length)
        ,
            r -> r.readBeamable(PartialList.class, 
                elem -> elem.readBeamable(ObjectbaseDataPair.class)
            ));
    }

    @Override
    public Promise<PartialList<ObjectbaseData>> getSetData(long actor, SetObjectbaseData setObjectData, int startIndex, int length) {
        // Same wire shape as getListData, except for code "106" and the set descriptor written in
        // place of the list descriptor.
        return call(/* opCode = */ "106", w -> w
            .writeLong(actor)
            .writeBeamable(setObjectData)
            .writeInt(startIndex)
            .writeInt(length)
        ,
            r -> r.readBeamable(PartialList.class, 
                elem -> elem.readBeamable(ObjectbaseData.class)
            ));
    }
    
    //@GeneratedBy(._ObjectbaseActorRegistryApiProxy)end
    //CHECKSTYLE:ON
}
