/*
 * StringObjectbaseData wraps one string as ObjectbaseData of type STRING_DATA. It keeps two text
 * forms: toUniqueDisplayString gives the bare string, and toString adds quotes, so abc shows as
 * "abc". It is immutable: setting its single field throws, and field numbers below the superclass
 * count go to the superclass. Its single field is written and read back through $write and the
 * reading constructor.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

@EnhancedBySuperJava
public final class StringObjectbaseData extends PersistentDeeplyImmutableBeamableValue implements ObjectbaseData {
	/**
	 * Identity used by beamId(), by both constructors' validation and by readers of this type.
	 */
	public static final BeamInfo<StringObjectbaseData> BEAM_INFO = BeamInfo.of(StringObjectbaseData.class, 779, 4872);

	private final String value;

	/**
	 * The value field has number SUPER_FIELD_COUNT, index 0.
	 */
	@GeneratedBySuperJava
	private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

	@EnhancedBySuperJava
	public StringObjectbaseData(final String value) {
		this.value = value;
		// Runs after the value is set.
		BEAM_INFO.validate(this);
	}

	@Override
	public String toUniqueDisplayString() {
		// Bare value with no quotes, unlike toString.
		return value;
	}

	@Override
	public String toString() {
		// Adds quotes without escaping, so a value that holds a quote shows it as is.
		return '"' + value + '"';
	}

	@Override
	public DataType getDataType() {
		return DataType.STRING_DATA;
	}

	@Override
	@GeneratedBySuperJava
	public void _setFieldValue(final int fieldNumber, final Object value) {
		if (fieldNumber < SUPER_FIELD_COUNT) {
			super._setFieldValue(fieldNumber, value);
			return;
		}
		// Index 0 is the value, which is final, so any attempt to set it fails.
		switch (fieldNumber - SUPER_FIELD_COUNT) {
			case 0:
				throw new IllegalStateException("can't change final field 'value'");
			default:
				throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
		}
	}

	@Override
	@GeneratedBySuperJava
	public Object _getFieldValue(final int fieldNumber) {
		if (fieldNumber < SUPER_FIELD_COUNT) {
			return super._getFieldValue(fieldNumber);
		}
		switch (fieldNumber - SUPER_FIELD_COUNT) {
			case 0:
				return value;
			default:
				throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
		}
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final StringObjectbaseData that = (StringObjectbaseData) o;
		// Equality rests on the string alone, matching hashCode.
		return Objects.equals(value, that.value);
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(value);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected StringObjectbaseData(final BeamableObjectReader $in) throws IOException {
		super($in);
		{
			// Positions at value, the only field of this class, and reads it as the string written
			// by $write.
			final ValueReader $t = $in.position("value");
			value = $t.readString();
		}
		$in.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final StringObjectbaseData stringObjectbaseData, final ValueWriter $out) throws IOException {
		$out.writeString(stringObjectbaseData.value);
	}
}
