/*
 * Base value type for observer data that stands for an addressable object, identified by a generic
 * object number. The number is set once, either by the public-facing constructor or by the reader
 * constructor during deserialisation, and together with the concrete class it alone decides
 * equality and hashing. The field-index accessors give that number the first index after the
 * superclass's fields and leave lower indexes to the superclass. Subclasses may override oid() to
 * supply an objectbase-level id, which oidOrGenericObjectNumber then prefers over the generic
 * number.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

@EnhancedBySuperJava
public abstract class AbstractAddressableObjectbaseData extends PersistentDeeplyImmutableBeamableValue implements ObjectbaseData {
    public static final BeamInfo<AbstractAddressableObjectbaseData> BEAM_INFO = BeamInfo.ofAbstract(AbstractAddressableObjectbaseData.class, 779, 4902);

    public final long genericObjectNumber; 

    // number of persistent fields declared by the superclasses
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();
    
    @EnhancedBySuperJava
    AbstractAddressableObjectbaseData(long genericObjectNumber) {
        this.genericObjectNumber = genericObjectNumber;
        BEAM_INFO.validate(this);
    }

    @Override
    public String toUniqueDisplayString() {
        // For genericObjectNumber 42 and a display string "x" this yields "42:x".
        return genericObjectNumber + ":" + this.toDisplayString();
    }

    /**
     * Provide the objectbase-level id of this object. Returns -1 if the data
     * does not correspond to an object on the objectbase level.
     */
    int oid() {
        return -1;
    }

    /**
     * Returns the objectbase-level id of the object if there is one, otherwise the generic object number.
     */
    public final long oidOrGenericObjectNumber() {
        // Any negative oid, such as the default -1, falls back to the generic number; an
        // overriding oid of 7 makes this return 7.
        if (oid() < 0) {
            return genericObjectNumber;
        }
        return oid();
    }
    
    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means two different subclasses with the same number are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractAddressableObjectbaseData that = (AbstractAddressableObjectbaseData) o;
        return genericObjectNumber == that.genericObjectNumber;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(genericObjectNumber);
    }

    @GeneratedBySuperJava
    protected AbstractAddressableObjectbaseData(BeamableObjectReader reader) throws IOException {
        // The superclass reads its own fields first, then this one long is read at the position
        // named genericObjectNumber, which is the single value $write emits for this class.
        super(reader);
        genericObjectNumber = reader.position("genericObjectNumber").readLong();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(AbstractAddressableObjectbaseData data, ValueWriter writer) throws IOException {
        writer.writeLong(data.genericObjectNumber);
    }

    @GeneratedBySuperJava
    protected static int _txn_staticFieldCount() {
        // Adds this class's one field to the superclass count, so a subclass built on it numbers
        // its own fields from this total.
        return 1 + SUPER_FIELD_COUNT;
    }

    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int i) {
        // With, say, 2 superclass fields, indexes 0 and 1 go to the superclass and index 2 maps to
        // case 0 below.
        if (i < SUPER_FIELD_COUNT) {
            return super._getFieldValue(i);
        }
        switch (i - SUPER_FIELD_COUNT) {
            case 0:
                return genericObjectNumber;
            default:
                break;
        }
        // Reached for any index past this class's single field.
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    @Override
    @GeneratedBySuperJava
    public void _setFieldValue(int i, Object o) {
        if (i < SUPER_FIELD_COUNT) {
            super._setFieldValue(i, o);
            return;
        }
        switch (i - SUPER_FIELD_COUNT) {
            case 0:
                // Writes to the generic number are always refused because the field is final.
                throw new IllegalStateException("can't change final field 'genericObjectNumber'");
            default:
                break;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

}
