/*
 * Wraps one long value as objectbase data. Unique display uses the plain decimal form, and
 * toString adds hex. Equality and hashing depend on the value alone, and serialization writes and
 * reads back only that long.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

@EnhancedBySuperJava
public final class LongObjectbaseData extends PersistentDeeplyImmutableBeamableValue implements ObjectbaseData {

    public static final BeamInfo<LongObjectbaseData> BEAM_INFO = BeamInfo.of(LongObjectbaseData.class, 779, 5019);

    /**
     * The single payload; because it is final, _setFieldValue refuses to change it.
     */
    private final long value;

    @EnhancedBySuperJava
    public LongObjectbaseData(long value) {
        this.value = value;
        BEAM_INFO.validate(this);
    }

    @Override
    public String toUniqueDisplayString() {
        return Long.toString(value);
    }

    @Override
    public String toString() {
        // The hex comes from String.format, so 255 prints as "255  ( 0xff )" and -1 as "-1  (
        // 0xffffffffffffffff )", showing the two's-complement bits.
        return value + "  ( 0x" + String.format("%x", value) +" )";
    }

    @Override
    public DataType getDataType() {
        return DataType.LONG_DATA;
    }


    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        final LongObjectbaseData _other = (LongObjectbaseData) o;
        return this.value == _other.value;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // Objects.hash boxes the value into a one-element array, so the result differs from
        // Long.hashCode but still agrees with equals.
        return Objects.hash(value);
    }

    @GeneratedBySuperJava
    public BeamId beamId() { return BEAM_INFO.beamId(); }

    @GeneratedBySuperJava
    protected LongObjectbaseData(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reads the superclass part, then the long named "value"; $write emits only that long.
        this.value = reader.position("value").readLong();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(LongObjectbaseData obj, ValueWriter writer) throws IOException {
        writer.writeLong(obj.value);
    }

    /**
     * Index SUPER_FIELD_COUNT maps to value; lower indices are delegated to the superclass, and
     * higher ones throw.
     */
    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int index) {
        if (index < SUPER_FIELD_COUNT) {
            return super._getFieldValue(index);
        }

        switch (index - SUPER_FIELD_COUNT) {
            case 0: return this.value;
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
            case 0: throw new IllegalStateException("can't change final field 'value'");
        }

        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    /**
     * Offset of value in the field index space, read from the superclass when the class
     * initializes.
     */
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();
}
