/*
 * PartialList is an immutable, persistent page of an iterable. It holds the page's items and the
 * total size, so a caller can tell how much remains. The element type is not fixed by the class.
 * The reading constructor and $write take element readers and writers from the caller and pass
 * them on to the IList. A page of 10 items out of 250 has a listSegment of size 10 and a
 * sizeOfIterable of 250.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

/**
 * A page of an iterable: the items of the page and the size of the whole iterable.
 *
 * @param <E> type of the items
 */
@EnhancedBySuperJava
public final class PartialList<E> extends PersistentDeeplyImmutableBeamableValue {
	/**
	 * Declared with the raw PartialList type, because one identity covers every element type.
	 */
	public static final BeamInfo<PartialList> BEAM_INFO = BeamInfo.of(PartialList.class, 779, 5486);

	/**
	 * Public and final; only the items of this page, not the whole iterable.
	 */
	public final IList<E> listSegment;

	/**
	 * Size of the whole iterable, not of listSegment; it is at least as large as the page.
	 */
	public final int sizeOfIterable;

	@GeneratedBySuperJava
	private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

	@EnhancedBySuperJava
	public PartialList(final IList<E> listSegment, final int sizeOfIterable) {
		this.listSegment = listSegment;
		this.sizeOfIterable = sizeOfIterable;
		// Runs after both fields are set.
		BEAM_INFO.validate(this);
	}

	@Override
	public String toString() {
		// Prints the segment's own string, then " of " and the total, for example "... of 250".
		return listSegment + " of " + sizeOfIterable;
	}

	@Override
	@GeneratedBySuperJava
	public void _setFieldValue(final int fieldNumber, final Object value) {
		// Superclass fields go to the superclass; both fields of this class refuse changes.
		if (fieldNumber < SUPER_FIELD_COUNT) {
			super._setFieldValue(fieldNumber, value);
			return;
		}
		switch (fieldNumber - SUPER_FIELD_COUNT) {
			case 0:
				throw new IllegalStateException("can't change final field 'listSegment'");
			case 1:
				throw new IllegalStateException("can't change final field 'sizeOfIterable'");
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
				return listSegment;
			case 1:
				// The size comes back boxed as an Integer.
				return sizeOfIterable;
			default:
				throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
		}
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final PartialList<?> that = (PartialList<?>) o;
		// Compares the total and the segment, matching hashCode; the element type plays no part.
		return sizeOfIterable == that.sizeOfIterable && Objects.equals(listSegment, that.listSegment);
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(listSegment, sizeOfIterable);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected PartialList(final BeamableObjectReader $in, final GenericReader[] $readers) throws IOException {
		super($in);
		{
			final ValueReader $t = $in.position("listSegment");
			listSegment = (IList) $t.readBeamable(IList.class, $readers);
			sizeOfIterable = $t.readInt();
		}
		$in.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final PartialList<?> partialList, final ValueWriter $out, final GenericWriter[] $writers) throws IOException {
		// Segment first, then total, the same order as the reading constructor.
		$out.writeBeamable(partialList.listSegment, $writers)
			.writeInt(partialList.sizeOfIterable);
	}
}
