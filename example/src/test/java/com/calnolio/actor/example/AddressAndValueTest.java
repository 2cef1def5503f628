/*
 * Checks how actor addresses and class ids print and compare, and that every beamable value of the
 * library survives being written to bytes and read back. roundTrip writes a value through a given
 * Writing into Scotty bytes and reads it back as a plain Object, so each read must rebuild the
 * right class from the bytes alone. Failures are checked for reason, message and HTTP status after
 * the trip.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.ErrorReason;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.binding.BindingErrorReason;
import com.calnolio.actor.objectbase.observer.api.data.BooleanObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ByteObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DoubleObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.EnumObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.IntObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.LongObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.NoLongerPresentObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.NullObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.StringObjectbaseData;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.actor.underthehood.ClassId;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.Scotty;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 1 and 2: addresses and class ids; every beamable of the library crosses the wire through the registry.
 */
class AddressAndValueTest {
    @Test
    @SuppressWarnings("removal")
    void addressesAndClassIds() {
        // Segments of an address are joined with a slash in its text form.
        final ActorAddress address = ActorAddress.of("shop", "cart");
        assertEquals("shop/cart", address.toString());
        // Numeric and string segments with the same digits give equal addresses.
        assertEquals(ActorAddress.of(1, 2), ActorAddress.of("1", "2"));
        // actorAddressOf appends one segment to this address.
        assertEquals(ActorAddress.of("shop", "cart", "7"), address.actorAddressOf("7"));
        assertTrue(address.isLocalStageAddress());

        // A remote stage alias is put before the path with a colon, equality ignores it, and child
        // addresses keep it.
        final ActorAddress remote = address.withRemoteStageAlias("north");
        assertFalse(remote.isLocalStageAddress());
        assertEquals("north:shop/cart", remote.toString());
        assertEquals(address, remote, "equality is by path");
        assertEquals("north:shop/cart/7", remote.actorAddressOf("7").toString());

        // The text form of a class id is pinned here; a namespace is put in front with a colon,
        // and unlike an address alias it takes part in equality.
        assertEquals("ln-3w7", ClassId.of(779, 5047).toString());
        assertEquals("tenant:ln-3w7", ClassId.of(779, 5047, "tenant").toString());
        assertNotEquals(ClassId.of(779, 5047), ClassId.of(779, 5047, "tenant"));
    }

    @Test
    void beamablesReadBackEqual() throws IOException {
        final Avatar.Property<Uuid> session = Avatar.property(Uuid.BEAM_INFO, "session");
        final Avatar avatar = Avatar.builder("alice").set(session, Uuid.random()).build();
        final StringObjectbaseData name = new StringObjectbaseData("name");
        final DefaultObjectbaseData person = new DefaultObjectbaseData(new Person("Ada", 36, IList.of("A"), IMap.of(), ISet.ofAll(List.of())), 4L);
        final List<Object> values = List.of(ActorAddress.of("a", "b").withRemoteStageAlias("far"), avatar,
            ClassId.of(779, 1, "ns"), new ObjectbaseActorRegistryApi.ActorDetails(ActorAddress.of("db"), "db", 9L),
            name, person, new ListObjectbaseData(IList.of(1), 4L), new MapObjectbaseData(IMap.of(), 4L),
            new SetObjectbaseData<>(ISet.ofAll(List.of("x")), 4L), new IntObjectbaseData(3), new LongObjectbaseData(4L),
            new DoubleObjectbaseData(0.5), new BooleanObjectbaseData(true), new ByteObjectbaseData((byte) 2),
            new EnumObjectbaseData(Failure.BasicReason.CONFLICT), new NullObjectbaseData(), new NoLongerPresentObjectbaseData(),
            new ObjectbaseDataPair(name, new IntObjectbaseData(1), 0));
        for (final Object value : values) {
            assertEquals(value, roundTrip(value, ValueWriter::writeBeamable), value.getClass().getName());
        }
        // Equality alone could miss fields, so the text form of the person data is compared too.
        assertEquals(person.toString(), ((ObjectbaseData) roundTrip(person, ValueWriter::writeBeamable)).toString());
        // The avatar's typed property value comes back as well, not just the avatar's identity.
        assertEquals(avatar.get(session), ((Avatar) roundTrip(avatar, ValueWriter::writeBeamable)).get(session));

        // PartialList takes an element writer and, on the read side, an element reader that reads
        // each entry as ObjectbaseData.
        final PartialList<ObjectbaseData> page = new PartialList<>(IList.of(name, new IntObjectbaseData(1)), 10);
        assertEquals(page, Scotty.fromBytes(Scotty.toBytes(w -> w.writeBeamable(page, ValueWriter::writeBeamable)),
            r -> r.readBeamable(PartialList.class, in -> in.readBeamable(ObjectbaseData.class))));
    }

    @Test
    void failuresReadBackWithTheirReason() throws IOException {
        final Uuid bug = Uuid.random();
        // Three failures with different kinds of reason: a basic one, an error carrying a log id
        // and a binding error.
        for (final Failure failure : List.of(Failure.notFound("gone"), Failure.error(bug),
            Failure.ofReason(new BindingErrorReason(), "unbound"))) {
            final Failure read = (Failure) roundTrip(failure, ValueWriter::writeBeamable);
            assertEquals(failure.reason(), read.reason());
            assertEquals(failure.message(), read.message());
            assertEquals(failure.reason().httpStatusCode(), read.reason().httpStatusCode());
        }
        // An error reason keeps the Uuid it was built with across the trip.
        assertEquals(bug, ((ErrorReason) ((Failure) roundTrip(Failure.error(bug), ValueWriter::writeBeamable)).reason()).errorLogUuid());
    }

    /**
     * The read side asks only for Object, so the bytes must name the value's class.
     */
    private static Object roundTrip(final Object value, final Writing writing) throws IOException {
        return Scotty.fromBytes(Scotty.toBytes(w -> writing.write(w, value)), (ValueReader r) -> r.readBeamable(Object.class));
    }

    /**
     * Like a two-argument consumer but allowed to throw IOException, so ValueWriter::writeBeamable
     * can be passed as a method reference.
     */
    private interface Writing {
        void write(ValueWriter writer, Object value) throws IOException;
    }
}
