/*
 * ObjectbaseDataPair is an immutable, persistent triple of selector, value and preferred position.
 * It can be read by field number, compared, and written or read back in one fixed order. Every
 * attempt to set one of its own fields throws. Field numbers below the superclass count are passed
 * to the superclass.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

/**
 * An item of a walked object: its selector (field name, index or key), its value and its position.
 */
@EnhancedBySuperJava
public final class ObjectbaseDataPair extends PersistentBeamableValue {
	/**
	 * Identity used by beamId(), by both constructors' validation and by readers of this type.
	 */
	public static final BeamInfo<ObjectbaseDataPair> BEAM_INFO = BeamInfo.of(ObjectbaseDataPair.class, 779, 5082);

	private final ObjectbaseData selector;

	private final ObjectbaseData value;

	/**
	 * Kept apart from the selector, so two pairs that differ only in position are not equal.
	 */
	private final int preferredPosition;

	/**
	 * Own fields are numbered from this count on: selector first, then value, then
	 * preferredPosition.
	 */
	@GeneratedBySuperJava
	private static final int SUPER_FIELD_COUNT = PersistentBeamableValue._txn_staticFieldCount();

	@EnhancedBySuperJava
	public ObjectbaseDataPair(final ObjectbaseData selector, final ObjectbaseData value, final int preferredPosition) {
		this.selector = selector;
		this.value = value;
		this.preferredPosition = preferredPosition;
		// Runs after all three fields are set.
		BEAM_INFO.validate(this);
	}

	public ObjectbaseData selector() {
		return selector;
	}

	public ObjectbaseData value() {
		return value;
	}

	public int preferredPosition() {
		return preferredPosition;
	}

	@Override
	public String toString() {
		// Shows selector and value only, joined by " = "; the position does not appear.
		return selector.toDisplayString() + " = " + value.toDisplayString();
	}

	@Override
	@GeneratedBySuperJava
	public void _setFieldValue(final int fieldNumber, final Object value) {
		// Superclass fields may still be set through the superclass. Each of this class's three
		// fields refuses, since all are final.
		if (fieldNumber < SUPER_FIELD_COUNT) {
			super._setFieldValue(fieldNumber, value);
			return;
		}
		switch (fieldNumber - SUPER_FIELD_COUNT) {
			case 0:
				throw new IllegalStateException("can't change final field 'selector'");
			case 1:
				throw new IllegalStateException("can't change final field 'value'");
			case 2:
				throw new IllegalStateException("can't change final field 'preferredPosition'");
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
		// preferredPosition comes back boxed as an Integer.
		switch (fieldNumber - SUPER_FIELD_COUNT) {
			case 0:
				return selector;
			case 1:
				return value;
			case 2:
				return preferredPosition;
			default:
				throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
		}
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final ObjectbaseDataPair that = (ObjectbaseDataPair) o;
		// Compares all three fields, consistent with hashCode.
		return preferredPosition == that.preferredPosition && Objects.equals(selector, that.selector) && Objects.equals(value, that.value);
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(selector, value, preferredPosition);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected ObjectbaseDataPair(final BeamableObjectReader $in) throws IOException {
		super($in);
		{
			// Starts at selector and reads sequentially: selector, value, then preferredPosition,
			// the same order as $write.
			final ValueReader $t = $in.position("selector");
			selector = (ObjectbaseData) $t.readBeamable(ObjectbaseData.class);
			value = (ObjectbaseData) $t.readBeamable(ObjectbaseData.class);
			preferredPosition = $t.readInt();
		}
		$in.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final ObjectbaseDataPair objectbaseDataPair, final ValueWriter $out) throws IOException {
		// The order must match the reading constructor, or fields would be read into the wrong
		// slots.
		$out.writeBeamable(objectbaseDataPair.selector)
			.writeBeamable(objectbaseDataPair.value)
			.writeInt(objectbaseDataPair.preferredPosition);
	}
}
