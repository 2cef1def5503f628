/*
 * Describes a map held in the objectbase by its object id plus the transaction number kept by the
 * superclass. The constructor reduces any map to that id. iterator asks the registry for a slice
 * of the map's data within a transaction and turns the returned segment into an iterator of pairs.
 * Serialization and field-index access place the id after the superclass fields.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer._impl.PairIterator;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.superjava.NoSuperJava;
import com.calnolio.objectbase.underthehood.viewer.PrivilegedObjectbaseAccess;

import java.io.IOException;

@EnhancedBySuperJava
public final class MapObjectbaseData extends StructuredIterableObjectbaseData {

    public static final BeamInfo<MapObjectbaseData> BEAM_INFO = BeamInfo.of(MapObjectbaseData.class, 779, 5081);

    /**
     * Id read from the map at construction; it is serialized as the last field and shown by
     * toString when positive.
     */
    private @NoSuperJava final int oid;

    /**
     * Validation against BEAM_INFO runs only after both the transaction and the id are set.
     */
    @EnhancedBySuperJava
    public MapObjectbaseData(RMap<?, ?> map, @EnhancedBySuperJava long txn_) {
        super(txn_);
        this.oid = PrivilegedObjectbaseAccess.getOid(map);
        BEAM_INFO.validate(this);
    }

    @Override
    public int oid() {
        return oid;
    }

    @Override
    public String toString() {
        final String oidPart;
        // Oid 12 gives "map<$oid 12>", while a zero or negative id gives plain "map".
        if (oid > 0) {
            oidPart = "<$oid " + oid + '>';
        } else {
            oidPart = "";
        }

        return "map" + oidPart;
    }

    /**
     * Fetches length entries from start in transaction txnId. Unlike the list iterator,
     * PairIterator receives only the segment and the total size, not the start position.
     */
    @Override
    public Promise<SizedIterator<Promise<ObjectbaseDataPair>>> iterator(ObjectbaseActorRegistryApi registryApi, long txnId, int start, int length) {
        return registryApi
                .getMapData(txnId, this, start, length)
                .thenAwait(listData -> Promise.of(new PairIterator(listData.listSegment, listData.sizeOfIterable)));
    }

    @Override
    public DataType getDataType() {
        return DataType.MAP_DATA;
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        // Only the exact-class check is made here; the rest of the comparison is the superclass's,
        // and oid is not compared in this method.
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        return super.equals(o);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return super.hashCode();
    }

    @GeneratedBySuperJava
    public BeamId beamId() { return BEAM_INFO.beamId(); }

    /**
     * Reads the superclass fields, then the int named "oid", the same order $write writes them.
     */
    @GeneratedBySuperJava
    protected MapObjectbaseData(BeamableObjectReader reader) throws IOException {
        super(reader);
        this.oid = reader.position("oid").readInt();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(MapObjectbaseData obj, ValueWriter writer) throws IOException {
        StructuredIterableObjectbaseData.$write(obj, writer);
        writer.writeInt(obj.oid);
    }

    /**
     * Index SUPER_FIELD_COUNT returns oid; smaller indices are delegated, and larger ones throw.
     * The setter below uses the same split but refuses oid because it is final.
     */
    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int index) {
        if (index < SUPER_FIELD_COUNT) {
            return super._getFieldValue(index);
        }

        switch (index - SUPER_FIELD_COUNT) {
            case 0: return this.oid;
        }

        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    @Override
    @GeneratedBySuperJava
    public void _setFieldValue(int index, Object value) {
        if (index < SUPER_FIELD_COUNT) {
            super._setFieldValue(index, value);
            return;
        }

        switch (index - SUPER_FIELD_COUNT) {
            case 0: throw new IllegalStateException("can't change final field 'oid'");
        }

        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = StructuredIterableObjectbaseData._txn_staticFieldCount();
}
