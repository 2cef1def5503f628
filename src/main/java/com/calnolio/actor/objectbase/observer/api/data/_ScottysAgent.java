/*
 * Describes the serialized layout of the objectbase data value types to the beaming layer, one
 * class per request. getManagedBeamIds lists the ids this agent answers for. load splits a
 * requested id into vendor and class parts and, for vendor 779, builds a definition: the class
 * name, its superclass beam id, its fields with their value types and, for concrete classes,
 * reader and writer functions. Superclass links are given only as beam ids; several point at
 * StructuredIterableObjectbaseData or AbstractAddressableObjectbaseData, which this same agent
 * also defines. Unknown ids yield null.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

/**
 * Stateless: both methods build their results afresh on every call, so the class holds no fields.
 */
@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long[] getManagedBeamIds() {
        // A new array is created per call, so changing the returned array does not affect later
        // calls.
        return new long[] { 3345779528456L, 3345779528457L, 3345779528458L, 3345779528485L, 3345779528486L, 3345779528487L, 3345779528603L, 3345779528604L, 3345779528613L, 3345779528614L, 3345779528630L, 3345779528640L, 3345779528665L, 3345779528666L, 3345779528686L, 3345779528779L, 3345779529070L };
    }

    @Override
    public BeamableDef<?> load(long beamId) {
        // splitBeamId yields the vendor part at index 0 and the class part at index 1; only those
        // two entries are read.
        final int[] parts = ScottysAgent.splitBeamId(beamId);
        final int vendorId = parts[0];
        final int classId = parts[1];
        // Ids from any other vendor reach the else branch and return null rather than throwing, so
        // callers must handle a missing definition.
        if (vendorId == 779) {
            switch (classId) {
                case 4872: {
                    // register names the type, superClass links to the parent's beam id, each
                    // field call adds a name and value type, and read/write supply the constructor
                    // taking a reader and the static $write method. The write lambda casts its
                    // argument, so it expects an instance of the registered class.
                    return ScottysAgent.register(StringObjectbaseData.BEAM_INFO, "StringObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "value", Types.STRING)
                            .read((r) -> new StringObjectbaseData(r))
                            .write((o, w) -> StringObjectbaseData.$write((StringObjectbaseData) o, w));
                }
                case 4873: {
                    // DefaultObjectbaseData sits under StructuredIterableObjectbaseData, which
                    // sits under AbstractAddressableObjectbaseData. Its map field is an IMap of
                    // String to Integer and its fields list an IList of String, given through
                    // Types.generified with type arguments in declaration order.
                    return ScottysAgent.register(DefaultObjectbaseData.BEAM_INFO, "DefaultObjectbaseData").superClass(StructuredIterableObjectbaseData.BEAM_INFO.beamId()).field(0, "className", Types.STRING).field(0, "oid", Types.INT).field(0, "fieldNumberMap", Types.generified(IMap.BEAM_INFO.type, new Type[] { Types.STRING, Types.INT })).field(0, "fields", Types.generified(IList.BEAM_INFO.type, new Type[] { Types.STRING }))
                            .read((r) -> new DefaultObjectbaseData(r))
                            .write((o, w) -> DefaultObjectbaseData.$write((DefaultObjectbaseData) o, w));
                }
                case 4874: {
                    // ListObjectbaseData, MapObjectbaseData and SetObjectbaseData share this
                    // parent and each adds only an int oid field.
                    return ScottysAgent.register(ListObjectbaseData.BEAM_INFO, "ListObjectbaseData").superClass(StructuredIterableObjectbaseData.BEAM_INFO.beamId()).field(0, "oid", Types.INT)
                            .read((r) -> new ListObjectbaseData(r))
                            .write((o, w) -> ListObjectbaseData.$write((ListObjectbaseData) o, w));
                }
                case 4901: {
                    return ScottysAgent.register(IntObjectbaseData.BEAM_INFO, "IntObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "value", Types.INT)
                            .read((r) -> new IntObjectbaseData(r))
                            .write((o, w) -> IntObjectbaseData.$write((IntObjectbaseData) o, w));
                }
                case 5056: {
                    // StructuredIterableObjectbaseData declares no fields of its own and no read
                    // or write functions; it contributes only the superclass link its subclasses
                    // point at.
                    return ScottysAgent.register(StructuredIterableObjectbaseData.BEAM_INFO, "StructuredIterableObjectbaseData").superClass(AbstractAddressableObjectbaseData.BEAM_INFO.beamId());
                }
                case 4902: {
                    // AbstractAddressableObjectbaseData also has no read or write functions; it
                    // contributes the long genericObjectNumber field to the classes below it in
                    // the chain.
                    return ScottysAgent.register(AbstractAddressableObjectbaseData.BEAM_INFO, "AbstractAddressableObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "genericObjectNumber", Types.LONG);
                }
                case 4903: {
                    // NoLongerPresentObjectbaseData and NullObjectbaseData declare no fields, so
                    // their definitions consist of the superclass link plus read and write
                    // functions.
                    return ScottysAgent.register(NoLongerPresentObjectbaseData.BEAM_INFO, "NoLongerPresentObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId())
                            .read((r) -> new NoLongerPresentObjectbaseData(r))
                            .write((o, w) -> NoLongerPresentObjectbaseData.$write((NoLongerPresentObjectbaseData) o, w));
                }
                case 5019: {
                    return ScottysAgent.register(LongObjectbaseData.BEAM_INFO, "LongObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "value", Types.LONG)
                            .read((r) -> new LongObjectbaseData(r))
                            .write((o, w) -> LongObjectbaseData.$write((LongObjectbaseData) o, w));
                }
                case 5020: {
                    return ScottysAgent.register(DoubleObjectbaseData.BEAM_INFO, "DoubleObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "value", Types.DOUBLE)
                            .read((r) -> new DoubleObjectbaseData(r))
                            .write((o, w) -> DoubleObjectbaseData.$write((DoubleObjectbaseData) o, w));
                }
                case 5029: {
                    return ScottysAgent.register(ByteObjectbaseData.BEAM_INFO, "ByteObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "value", Types.BYTE)
                            .read((r) -> new ByteObjectbaseData(r))
                            .write((o, w) -> ByteObjectbaseData.$write((ByteObjectbaseData) o, w));
                }
                case 5030: {
                    return ScottysAgent.register(BooleanObjectbaseData.BEAM_INFO, "BooleanObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "value", Types.BOOLEAN)
                            .read((r) -> new BooleanObjectbaseData(r))
                            .write((o, w) -> BooleanObjectbaseData.$write((BooleanObjectbaseData) o, w));
                }
                case 5081: {
                    return ScottysAgent.register(MapObjectbaseData.BEAM_INFO, "MapObjectbaseData").superClass(StructuredIterableObjectbaseData.BEAM_INFO.beamId()).field(0, "oid", Types.INT)
                            .read((r) -> new MapObjectbaseData(r))
                            .write((o, w) -> MapObjectbaseData.$write((MapObjectbaseData) o, w));
                }
                case 5082: {
                    // ObjectbaseDataPair is the only definition here whose parent is
                    // PersistentBeamableValue rather than PersistentDeeplyImmutableBeamableValue.
                    // Its selector and value fields are typed by the ObjectbaseData interface, so
                    // any implementation can fill them, alongside an int preferredPosition.
                    return ScottysAgent.register(ObjectbaseDataPair.BEAM_INFO, "ObjectbaseDataPair").superClass(PersistentBeamableValue.BEAM_INFO.beamId()).field(0, "selector", Types.ofInterface("ObjectbaseData")).field(0, "value", Types.ofInterface("ObjectbaseData")).field(0, "preferredPosition", Types.INT)
                            .read((r) -> new ObjectbaseDataPair(r))
                            .write((o, w) -> ObjectbaseDataPair.$write((ObjectbaseDataPair) o, w));
                }
                case 5046: {
                    return ScottysAgent.register(NullObjectbaseData.BEAM_INFO, "NullObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId())
                            .read((r) -> new NullObjectbaseData(r))
                            .write((o, w) -> NullObjectbaseData.$write((NullObjectbaseData) o, w));
                }
                case 5102: {
                    return ScottysAgent.register(SetObjectbaseData.BEAM_INFO, "SetObjectbaseData").superClass(StructuredIterableObjectbaseData.BEAM_INFO.beamId()).field(0, "oid", Types.INT)
                            .read((r) -> new SetObjectbaseData(r))
                            .write((o, w) -> SetObjectbaseData.$write((SetObjectbaseData) o, w));
                }
                case 5195: {
                    return ScottysAgent.register(EnumObjectbaseData.BEAM_INFO, "EnumObjectbaseData").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "className", Types.STRING).field(0, "name", Types.STRING)
                            .read((r) -> new EnumObjectbaseData(r))
                            .write((o, w) -> EnumObjectbaseData.$write((EnumObjectbaseData) o, w));
                }
                case 5486: {
                    // PartialList is generic: listSegment is an IList of type parameter E, and it
                    // uses readTyped and writeTyped, whose write function receives an extra t
                    // argument passed through to $write, unlike the untyped read and write used
                    // elsewhere.
                    return ScottysAgent.register(PartialList.BEAM_INFO, "PartialList").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "listSegment", Types.generified(IList.BEAM_INFO.type, new Type[] { Types.ofTypeParameter("E") })).field(0, "sizeOfIterable", Types.INT)
                            .readTyped(PartialList::new)
                            .writeTyped((o, w, t) -> PartialList.$write((PartialList) o, w, t));
                }
                // A class id not listed here returns null even under vendor 779.
                default: {
                    return null;
                }
            }
        }
        else {
            return null;
        }
    }

}
