/*
 * Declares an actor API with a constant address and name, for listing running objectbase actors
 * and fetching their roots, field values, revision id and paged collection contents. of returns a
 * generated proxy bound to a target address and request id; each annotated method returns a
 * Promise, or an ObservePromise for runningObjectbaseActors. ActorDetails is the serializable
 * value carried in that list; its reader constructor and $write must keep the same field order,
 * and its generic field accessors index its own fields after those of its superclass.
 */
package com.calnolio.actor.objectbase.observer.registry;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.Observe;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.Api;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.observer.api.data.AbstractAddressableObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.objectbase.observer.registry._impl._ObjectbaseActorRegistryApiProxy;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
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
public interface ObjectbaseActorRegistryApi extends Api {

    /**
     * ADDRESS and NAME are implicitly public static final, as are all interface fields.
     */
    static ActorAddress ADDRESS = ActorAddress.of(new int[] { 0, 5119 });

    static String NAME = "registry";

    /**
     * Each call creates a new proxy; target and requestId are handed to it unchanged.
     */
    static ObjectbaseActorRegistryApi of(final ActorAddress target, final String requestId) {
        return new _ObjectbaseActorRegistryApiProxy(target, requestId);
    }

    @EnhancedBySuperJava
    final class ActorDetails extends PersistentDeeplyImmutableBeamableValue {
        /**
         * Binds the class to the beam id used for serialization; the registry package's
         * _ScottysAgent registers against this same BEAM_INFO.
         */
        public static final BeamInfo<ActorDetails> BEAM_INFO = BeamInfo.of(ActorDetails.class, 779, 5162);

        @NotNull
        private final ActorAddress address;

        @NotNull
        @NoSuperJava
        private final String name;

        @NoSuperJava
        private final long uniqueHandle;

        // Number of fields declared by the superclass; this class's fields are indexed after them
        @GeneratedBySuperJava
        private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

        @EnhancedBySuperJava
        public ActorDetails(@NotNull ActorAddress address, @NotNull String name, long uniqueHandle) {
            this.address = address;
            this.name = name;
            this.uniqueHandle = uniqueHandle;
            // Validation runs after all three fields are assigned, so it sees the complete object.
            BEAM_INFO.validate(this);
        }

        public ActorAddress address() {
            return address;
        }

        public String name() {
            return name;
        }

        public long uniqueHandle() {
            return uniqueHandle;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        @GeneratedBySuperJava
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ActorDetails details = (ActorDetails) o;
            return Objects.equals(address, details.address);
        }

        @Override
        @GeneratedBySuperJava
        public int hashCode() {
            return Objects.hash(address);
        }

        @GeneratedBySuperJava
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }

        @GeneratedBySuperJava
        protected ActorDetails(BeamableObjectReader reader) throws IOException {
            super(reader);
            // Reading starts at the address position and then takes name and handle in sequence,
            // matching the order $write uses: beamable address, string, long. Changing either side
            // alone would misread the stream.
            ValueReader valueReader = reader.position("address");
            address = (ActorAddress) valueReader.readBeamable(ActorAddress.class);
            name = valueReader.readString();
            uniqueHandle = valueReader.readLong();
            // As in the public constructor, validation runs only once every final field is set.
            reader.validate(this, BEAM_INFO);
        }

        @GeneratedBySuperJava
        protected static void $write(ActorDetails details, ValueWriter writer) throws IOException {
            writer.writeBeamable(details.address).writeString(details.name).writeLong(details.uniqueHandle);
        }

        @Override
        @GeneratedBySuperJava
        public Object _getFieldValue(int i) {
            // Indices below SUPER_FIELD_COUNT go to the superclass; the rest are shifted down to
            // local slots. For example, with two superclass fields, index 2 returns address, 3
            // name and 4 uniqueHandle, and 5 or more throws.
            if (i < SUPER_FIELD_COUNT) {
                return super._getFieldValue(i);
            }
            switch (i - SUPER_FIELD_COUNT) {
                case 0:
                    return address;
                case 1:
                    return name;
                case 2:
                    // The long is returned boxed as a Long.
                    return uniqueHandle;
                default:
                    throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
            }
        }

        @Override
        @GeneratedBySuperJava
        public void _setFieldValue(int i, Object o) {
            if (i < SUPER_FIELD_COUNT) {
                super._setFieldValue(i, o);
                return;
            }
            // Every own field is final, so each local index throws instead of assigning; only
            // superclass indices are forwarded.
            switch (i - SUPER_FIELD_COUNT) {
                case 0:
                    throw new IllegalStateException("can't change final field 'address'");
                case 1:
                    throw new IllegalStateException("can't change final field 'name'");
                case 2:
                    throw new IllegalStateException("can't change final field 'uniqueHandle'");
                default:
                    throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
            }
        }

    }

    /**
     * Returns an ObservePromise over a list of ActorDetails, unlike the queries below, which each
     * return a Promise.
     */
    @Observe(3)
    ObservePromise<RList<ActorDetails>> runningObjectbaseActors();

    @Query(101)
    Promise<IMap<Integer, AbstractAddressableObjectbaseData>> getRoots(final long actor);

    @Query(102)
    Promise<ObjectbaseData> getFieldData(final long actor, final DefaultObjectbaseData owner, final int fieldnumber);

    @Query(103)
    Promise<Long> getCurrentRevisionID(final long actor);

    /**
     * The three paged calls take a start index and length and return a PartialList, which carries
     * a list segment together with an int sizeOfIterable.
     */
    @Query(104)
    Promise<PartialList<ObjectbaseData>> getListData(final long actor, final ListObjectbaseData listObjectbaseData, final int startIndex, final int length);

    /**
     * Map entries come back as ObjectbaseDataPair values pairing a selector with a value.
     */
    @Query(105)
    Promise<PartialList<ObjectbaseDataPair>> getMapData(final long actor, final MapObjectbaseData mapObjectbaseData, final int startIndex, final int length);

    @Query(106)
    Promise<PartialList<ObjectbaseData>> getSetData(final long actor, final SetObjectbaseData setObjectbaseData, final int startIndex, final int length);

}
