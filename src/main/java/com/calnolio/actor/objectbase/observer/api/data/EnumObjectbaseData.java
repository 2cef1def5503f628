/*
 * Records a beamable enum constant as immutable observer data: the constant's class name and its
 * `toString` text. Both are written and read in that order, and both sit after the superclass's
 * fields in the generated field numbering.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class EnumObjectbaseData extends PersistentDeeplyImmutableBeamableValue implements ObjectbaseData {
	public static final BeamInfo<EnumObjectbaseData> BEAM_INFO = BeamInfo.of(EnumObjectbaseData.class, 779, 5195);

	@NoSuperJava
	private final String className;

	@NotNull
	private final String name;

	@GeneratedBySuperJava
	private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

	/**
	 * The name is taken from `toString`, not `name()`, so an enum that overrides `toString` is
	 * recorded under that text.
	 */
	@EnhancedBySuperJava
	public EnumObjectbaseData(@NotNull final BeamableEnum beamableEnum) {
		className = beamableEnum.getClass().getName();
		name = beamableEnum.toString();
		BEAM_INFO.validate(this);
	}

	@Override
	public String toString() {
		// E.g. constant RED of enum `com.x.Color` prints as "com.x.Color:RED".
		return className + ":" + name;
	}

	@Override
	public DataType getDataType() {
		return DataType.ENUM_DATA;
	}

	@Override
	@GeneratedBySuperJava
	public void _setFieldValue(final int fieldNumber, final Object value) {
		if (fieldNumber < SUPER_FIELD_COUNT) {
			super._setFieldValue(fieldNumber, value);
			return;
		}
		// Offset 0 is `className` and offset 1 is `name`; both are final, so any write throws.
		switch (fieldNumber - SUPER_FIELD_COUNT) {
			case 0:
				throw new IllegalStateException("can't change final field 'className'");
			case 1:
				throw new IllegalStateException("can't change final field 'name'");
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
				return className;
			case 1:
				return name;
			default:
				throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
		}
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final EnumObjectbaseData that = (EnumObjectbaseData) o;
		// Only `name` is compared, so constants with the same text from different enum classes are
		// equal; `hashCode` uses the same single field, which keeps the two consistent.
		return Objects.equals(name, that.name);
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(name);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected EnumObjectbaseData(final BeamableObjectReader $in) throws IOException {
		super($in);
		{
			final ValueReader $t = $in.position("className");
			className = $t.readString();
			name = $t.readString();
		}
		$in.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final EnumObjectbaseData enumObjectbaseData, final ValueWriter $out) throws IOException {
		// Writes the class name before the name, matching the reader constructor.
		$out.writeString(enumObjectbaseData.className).writeString(enumObjectbaseData.name);
	}
}
