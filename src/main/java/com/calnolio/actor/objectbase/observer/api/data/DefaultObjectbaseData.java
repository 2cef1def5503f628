/*
 * Describes one beamable object for an observer by storing its class name, its oid and its ordered
 * field names, plus a map from each name to its position. The `iterator` method walks those names
 * lazily within an offset/limit window, asking the registry API for each field's data and pairing
 * it with the name and the field's position. The generated field accessors, reader constructor and
 * `$write` number the four own fields after the superclass's fields, in the order `className`,
 * `oid`, `fieldNumberMap`, `fields`. The reader and writer must keep that same order.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.superjava.NoSuperJava;
import com.calnolio.objectbase.underthehood.viewer.BeamableObjectWrapper;
import com.calnolio.objectbase.underthehood.viewer.PrivilegedObjectbaseAccess;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * A description of a beamable object, iterable over its field names.
 */
@EnhancedBySuperJava
public final class DefaultObjectbaseData extends StructuredIterableObjectbaseData {
	/**
	 * Descriptor checked by every constructor through `validate`; `beamId` returns its id.
	 */
	public static final BeamInfo<DefaultObjectbaseData> BEAM_INFO = BeamInfo.of(DefaultObjectbaseData.class, 779, 4873);

	@NoSuperJava
	private final String className;

	@NoSuperJava
	public final int oid;

	@NoSuperJava
	private final IMap<String, Integer> fieldNumberMap;

	@NoSuperJava
	private final IList<String> fields;

	@GeneratedBySuperJava
	private static final int SUPER_FIELD_COUNT = StructuredIterableObjectbaseData._txn_staticFieldCount();

	/**
	 * Builds the description from a live object, so the oid comes from the object itself; faceless
	 * values are excluded by assertion.
	 */
	@EnhancedBySuperJava
	public DefaultObjectbaseData(@NotNull final BeamableObject beamableObject, final long handle) {
		super(handle);

		className = beamableObject.getClass().getName();
		assert !(beamableObject instanceof FacelessBeamableValue);

		oid = PrivilegedObjectbaseAccess.getOid(beamableObject);
		fields = PrivilegedObjectbaseAccess.getFieldNamesInTunnel(beamableObject);
		// Built from `fields`, so a repeated field name would leave the map smaller than the list
		// and trip the assertion below when assertions are enabled.
		fieldNumberMap = buildFieldNumberMap(fields);
		assert fields.size() == fieldNumberMap.size();

		BEAM_INFO.validate(this);
	}

	/**
	 * Builds the description from a wrapper that supplies no oid, so `oid` is set to -1, which
	 * `toString` treats as absent.
	 */
	@EnhancedBySuperJava
	public DefaultObjectbaseData(final long handle, final BeamableObjectWrapper beamableObjectWrapper) {
		super(handle);

		className = beamableObjectWrapper.className();
		oid = -1;
		fields = beamableObjectWrapper.fields();
		fieldNumberMap = buildFieldNumberMap(fields);
		assert fields.size() == fieldNumberMap.size();

		BEAM_INFO.validate(this);
	}

	@Override
	public int oid() {
		return oid;
	}

	@Override
	public String toString() {
		// Only a positive oid is shown: oid 12 gives "Foo<$oid 12>", while -1 or 0 gives just
		// "Foo".
		return className + (oid > 0 ? "<$oid " + oid + ">" : "");
	}

	/**
	 * Pairs each name with its list index, e.g. ["a", "b"] becomes a→0, b→1.
	 */
	private static IMap<String, Integer> buildFieldNumberMap(final IList<String> fields) {
		return IMap.ofAll(fields.mapWithIndex((i, s) -> RMap.Entry.of(s, i)));
	}

	@Override
	public Promise<SizedIterator<Promise<ObjectbaseDataPair>>> iterator(final ObjectbaseActorRegistryApi api,
			final long observerApiHandle, final int offset, final int limit) {

		// Shared by the anonymous iterator and consumed as it advances, so the returned iterator
		// cannot be restarted; each call to this method starts a fresh one.
		final ObjectIterator<String> fieldIterator = fields.iterator();

		return Promise.of(new SizedIterator<Promise<ObjectbaseDataPair>>() {
			// Counts every field taken from `fieldIterator`, skipped ones included, so it always
			// equals the list position of the next field.
			private int nextIndex = 0;

			@Override
			@NotNull
			public Promise<ObjectbaseDataPair> next() {
				// Calling `hasNext` first makes the offset skipping happen even when the caller
				// goes straight to `next`.
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				final String fieldName = fieldIterator.next();
				// A local copy is captured by the lambda because the field keeps advancing; the
				// index sent to `getFieldData` and to the pair is the field's position in the
				// whole list, not its position within the window.
				final int nextIndex = this.nextIndex++;
				return api.getFieldData(observerApiHandle, DefaultObjectbaseData.this, nextIndex)
						.thenAwait(objectbaseData -> Promise
								.of(new ObjectbaseDataPair(new StringObjectbaseData(fieldName), objectbaseData, nextIndex)));
			}

			@Override
			public boolean hasNext() {
				// skip the fields before the requested offset
				while (nextIndex < offset && fieldIterator.hasNext()) {
					fieldIterator.next();
					nextIndex++;
				}
				return nextIndex < offset + limit && fieldIterator.hasNext();
			}

			// Reports the total field count, regardless of offset and limit.
			@Override
			public int sizeOfIterable() {
				return fields.size();
			}
		});
	}

	@Override
	public DataType getDataType() {
		return DataType.DEFAULT_DATA;
	}

	@Override
	@GeneratedBySuperJava
	public void _setFieldValue(final int fieldNumber, final Object value) {
		// Numbers below `SUPER_FIELD_COUNT` belong to the superclass. The four own fields follow
		// in declaration order, and all of them are final, so every own number throws.
		if (fieldNumber < SUPER_FIELD_COUNT) {
			super._setFieldValue(fieldNumber, value);
			return;
		}
		switch (fieldNumber - SUPER_FIELD_COUNT) {
			case 0:
				throw new IllegalStateException("can't change final field 'className'");
			case 1:
				throw new IllegalStateException("can't change final field 'oid'");
			case 2:
				throw new IllegalStateException("can't change final field 'fieldNumberMap'");
			case 3:
				throw new IllegalStateException("can't change final field 'fields'");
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
				return oid;
			case 2:
				return fieldNumberMap;
			case 3:
				return fields;
			default:
				throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
		}
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object o) {
		// Equality rests only on the runtime class and the superclass's `equals`, so the four own
		// fields play no part; `hashCode` below delegates the same way.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return super.equals(o);
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return super.hashCode();
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	/**
	 * Reads superclass state first, then the own fields in exactly the order `$write` emits them.
	 */
	@GeneratedBySuperJava
	protected DefaultObjectbaseData(final BeamableObjectReader $in) throws IOException {
		super($in);
		{
			// Positions once at "className", then reads all four values in sequence from that
			// point.
			final ValueReader $t = $in.position("className");
			className = $t.readString();
			oid = $t.readInt();
			fieldNumberMap = (IMap) $t.readBeamable(IMap.class, new GenericReader[]{ValueReader::readString, ValueReader::readInt});
			fields = (IList) $t.readBeamable(IList.class, new GenericReader[]{ValueReader::readString});
		}
		$in.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final DefaultObjectbaseData defaultObjectbaseData, final ValueWriter $out) throws IOException {
		// Superclass state is written first; map keys are written as strings and values as boxed
		// integers, matching the two readers used in the reader constructor.
		StructuredIterableObjectbaseData.$write(defaultObjectbaseData, $out);
		$out.writeString(defaultObjectbaseData.className)
			.writeInt(defaultObjectbaseData.oid)
			.writeBeamable(defaultObjectbaseData.fieldNumberMap,
					new GenericWriter[]{(out, key) -> out.writeString((String) key),
							(out, number) -> out.writeIntObject((Integer) number)})
			.writeBeamable(defaultObjectbaseData.fields,
					new GenericWriter[]{(out, field) -> out.writeString((String) field)});
	}
}
