/*
 * Describes a list held in the objectbase by that list's object id plus the transaction number
 * kept by the superclass, so the list itself is not carried along. Each constructor, whatever the
 * list kind, reduces the list to that id. iterator asks the registry for one slice of the list
 * within a transaction and wraps the returned segment in an index-aware iterator. Serialization
 * and field-index access place the id after the superclass fields.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer._impl.IndexedListIterator;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.base.collection.list.RBooleanList;
import com.calnolio.base.collection.list.RByteList;
import com.calnolio.base.collection.list.RDoubleList;
import com.calnolio.base.collection.list.RIntList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.RLongList;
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
public final class ListObjectbaseData extends StructuredIterableObjectbaseData {

    /**
     * Descriptor that every constructor validates against and that beamId() reads; the two numbers
     * are passed to BeamInfo.of as given.
     */
    public static final BeamInfo<ListObjectbaseData> BEAM_INFO = BeamInfo.of(ListObjectbaseData.class, 779, 4874);

    /**
     * Object id taken from the list at construction; toString shows it when positive, and it is
     * the only field this class writes beyond the superclass part.
     */
    private @NoSuperJava final int oid;



    /**
     * Each overload does the same three steps for a different list kind: hand the transaction to
     * the superclass, fetch the id, then validate against BEAM_INFO once both are set.
     */
    @EnhancedBySuperJava
    public ListObjectbaseData(RBooleanList list, @EnhancedBySuperJava long txn_) {
        super(txn_);
        this.oid = PrivilegedObjectbaseAccess.getOid(list);
        BEAM_INFO.validate(this);
    }

    @EnhancedBySuperJava
    public ListObjectbaseData(RByteList list, @EnhancedBySuperJava long txn_) {
        super(txn_);
        this.oid = PrivilegedObjectbaseAccess.getOid(list);
        BEAM_INFO.validate(this);
    }

    @EnhancedBySuperJava
    public ListObjectbaseData(RDoubleList list, @EnhancedBySuperJava long txn_) {
        super(txn_);
        this.oid = PrivilegedObjectbaseAccess.getOid(list);
        BEAM_INFO.validate(this);
    }

    @EnhancedBySuperJava
    public ListObjectbaseData(RIntList list, @EnhancedBySuperJava long txn_) {
        super(txn_);
        this.oid = PrivilegedObjectbaseAccess.getOid(list);
        BEAM_INFO.validate(this);
    }

    @EnhancedBySuperJava
    public ListObjectbaseData(RLongList list, @EnhancedBySuperJava long txn_) {
        super(txn_);
        this.oid = PrivilegedObjectbaseAccess.getOid(list);
        BEAM_INFO.validate(this);
    }

    @EnhancedBySuperJava
    public ListObjectbaseData(RList<?> list, @EnhancedBySuperJava long txn_) {
        super(txn_);
        this.oid = PrivilegedObjectbaseAccess.getOid(list);
        BEAM_INFO.validate(this);
    }

    @Override
    public int oid() {
        return oid;
    }

    @Override
    public String toString() {
        final String oidPart;
        // Ids of zero or below get no suffix: oid 7 gives "list<$oid 7>", while oid 0 gives just
        // "list".
        if (oid > 0) {
            oidPart = "<$oid " + oid + '>';
        } else {
            oidPart = "";
        }

        return "list" + oidPart;
    }

    /**
     * Nothing is read until the registry's promise completes. The registry is asked for length
     * entries from position start in transaction txnId. The resulting iterator receives the
     * segment, the same start and the list's total size.
     */
    @Override
    public Promise<SizedIterator<Promise<ObjectbaseDataPair>>> iterator(ObjectbaseActorRegistryApi registryApi, long txnId, int start, int length) {
        return registryApi
                .getListData(txnId, this, start, length)
                .thenAwait(listData -> Promise.of(new IndexedListIterator(listData.listSegment, start, listData.sizeOfIterable)));
    }

    @Override
    public DataType getDataType() {
        return DataType.LIST_DATA;
    }

    /**
     * Only the exact-class check is made here; the rest of the comparison is left wholly to the
     * superclass, and oid is not compared in this method.
     */
    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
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
     * Reads the superclass fields first, then the int stored under "oid", the same order $write
     * uses.
     */
    @GeneratedBySuperJava
    protected ListObjectbaseData(BeamableObjectReader reader) throws IOException {
        super(reader);
        this.oid = reader.position("oid").readInt();
        reader.validate(this, BEAM_INFO);
    }

    /**
     * Must stay in step with the reading constructor: superclass fields first, then oid as an int.
     */
    @GeneratedBySuperJava
    protected static void $write(ListObjectbaseData obj, ValueWriter writer) throws IOException {
        StructuredIterableObjectbaseData.$write(obj, writer);
        writer.writeInt(obj.oid);
    }

    /**
     * Indices below SUPER_FIELD_COUNT belong to the superclass, and the next one is oid. With a
     * superclass count of 1, index 0 is delegated, index 1 returns oid and index 2 throws.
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

    /**
     * Uses the same index split as _getFieldValue, but oid is final, so addressing it throws
     * instead of writing.
     */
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

    /**
     * Computed once when the class initializes, from the superclass's field count; both field
     * accessors use it as the offset of oid.
     */
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = StructuredIterableObjectbaseData._txn_staticFieldCount();
}
