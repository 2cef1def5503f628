/*
 * Acts as the client stub for the objectbase observer API. Each method issues a call tagged with a
 * fixed id string, writes its arguments in order through the ArgsWriter, and decodes the reply
 * with the ReturnValueReader into a Promise. The list, map and set queries take an offset and
 * limit and return a PartialList, so large collections arrive in pages. Ids and argument order
 * must match what the callee reads, so changing either alters the request format.
 */
package com.calnolio.actor.objectbase.observer._impl;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.actor.objectbase.observer.api.data.AbstractAddressableObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.underthehood.AbstractApiProxy;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class _ObjectbaseObserverApiProxy extends AbstractApiProxy implements ObjectbaseObserverApi {

    public _ObjectbaseObserverApiProxy(ActorAddress calleeAddress, String calleeInstance) {
        super(calleeAddress, calleeInstance);
    }

    public _ObjectbaseObserverApiProxy(@NotNull AbstractApiProxy template, @NotNull String deliveryOptions) {
        super(template, deliveryOptions);
    }

    @Override
    @NotNull
    public Promise<IMap<Integer, AbstractAddressableObjectbaseData>> getRoots() {

        // Sends no arguments. The reply is a map decoded with one reader per type parameter: ints
        // for keys and AbstractAddressableObjectbaseData beamables for values.
        return call("1", (ArgsWriter writer) -> {
        }, (ReturnValueReader reader) ->
               (IMap<Integer, AbstractAddressableObjectbaseData>) reader
                                            .readBeamable(IMap.class, new GenericReader[]{ValueReader::readInt, (c) -> (c.readBeamable(AbstractAddressableObjectbaseData.class))}));
    }

    @Override
    @NotNull
    public Promise<ObjectbaseData> getFieldData(DefaultObjectbaseData data, int fieldIndex) {

        // Writes the data object before the field index. The reply is a single ObjectbaseData
        // beamable.
        return call("2", (ArgsWriter writer) -> writer.writeBeamable(data).writeInt(fieldIndex), (ReturnValueReader reader) ->
                (ObjectbaseData) reader.readBeamable(ObjectbaseData.class));
    }

    @Override
    @NotNull
    public Promise<Long> getCurrentRevisionID() {

        // No arguments. The revision id comes back as a plain long.
        return call("3", (ArgsWriter writer) -> {
        }, (ReturnValueReader reader) ->
                reader.readLong());
    }

    @Override
    @NotNull
    public Promise<PartialList<ObjectbaseData>> getListData(ListObjectbaseData data, int offset, int limit) {

        // The list data comes first, then offset, then limit. The element reader decodes each
        // PartialList entry as ObjectbaseData, and the cast supplies the generic type that
        // PartialList.class cannot carry.
        return call("4", (ArgsWriter writer) -> writer.writeBeamable(data).writeInt(offset).writeInt(limit), (ReturnValueReader reader) ->
                (PartialList<ObjectbaseData>) reader.readBeamable(PartialList.class, new GenericReader[]{(c) -> (c.readBeamable(ObjectbaseData.class))}));
    }

    @Override
    @NotNull
    public Promise<PartialList<ObjectbaseDataPair>> getMapData(MapObjectbaseData data, int offset, int limit) {

        // Same request layout as getListData. Each entry is decoded as an ObjectbaseDataPair, so
        // map keys stay joined to their values.
        return call("5", (ArgsWriter writer) -> writer.writeBeamable(data).writeInt(offset).writeInt(limit), (ReturnValueReader reader) ->
                (PartialList<ObjectbaseDataPair>) reader.readBeamable(PartialList.class, new GenericReader[]{(c) -> (c.readBeamable(ObjectbaseDataPair.class))}));
    }

    @Override
    @NotNull
    public Promise<PartialList<ObjectbaseData>> getSetData(SetObjectbaseData data, int offset, int limit) {

        // Same request and reply layout as getListData under id 6. Set members arrive as
        // ObjectbaseData without keys.
        return call("6", (ArgsWriter writer) -> writer.writeBeamable(data).writeInt(offset).writeInt(limit), (ReturnValueReader reader) ->
                (PartialList<ObjectbaseData>) reader.readBeamable(PartialList.class, new GenericReader[]{(c) -> (c.readBeamable(ObjectbaseData.class))}));
    }
}
