/*
 * Immutable observer value wrapping a single boolean, reported as BOOLEAN_DATA and shown as "true"
 * or "false". Equality and hashing depend only on the wrapped value, so any two instances holding
 * the same boolean are interchangeable. After the superclass fields it serialises as one boolean,
 * and its field accessors expose that boolean at the first index after the superclass's fields
 * while refusing any write to it.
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
public final class BooleanObjectbaseData extends PersistentDeeplyImmutableBeamableValue implements ObjectbaseData {
    public static final BeamInfo<BooleanObjectbaseData> BEAM_INFO = BeamInfo.of(BooleanObjectbaseData.class, 779, 5030);

    private final boolean value;

    // number of persistent fields declared by the superclasses
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

    @EnhancedBySuperJava
    public BooleanObjectbaseData(boolean value) {
        this.value = value;
        // Validation runs only after the value is assigned, so the check sees the finished object.
        BEAM_INFO.validate(this);
    }
    
	@Override
	public String toString() {
		return Boolean.toString(value);
	}

	@Override
	public DataType getDataType() {
		return DataType.BOOLEAN_DATA;
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		BooleanObjectbaseData that = (BooleanObjectbaseData) o;
		return value == that.value;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(value);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		// Every instance reports the same beam id, taken from the class-wide BEAM_INFO.
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected BooleanObjectbaseData(BeamableObjectReader reader) throws IOException {
		super(reader);
		// The reader constructor reads the superclass part first, then one boolean at the position
		// named value, matching the single boolean $write emits.
		value = reader.position("value").readBoolean();
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(BooleanObjectbaseData data, ValueWriter writer) throws IOException {
		writer.writeBoolean(data.value);
	}

	@Override
	@GeneratedBySuperJava
	public Object _getFieldValue(int i) {
		// Lower indexes belong to the superclass; the index equal to SUPER_FIELD_COUNT is the
		// wrapped boolean, and higher ones throw.
		if (i < SUPER_FIELD_COUNT) {
			return super._getFieldValue(i);
		}
		switch (i - SUPER_FIELD_COUNT) {
			case 0:
				return value;
			default:
				break;
		}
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
				// The wrapped value is final, so setting its index always fails instead of being
				// ignored.
				throw new IllegalStateException("can't change final field 'value'");
			default:
				break;
		}
		throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
	}

}
