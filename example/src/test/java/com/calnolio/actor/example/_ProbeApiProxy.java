/*
 * A client proxy for ProbeApi. Each method turns its call into an operation code "4242,20/<n>", an
 * argument writer and a reply reader, and passes them to the inherited helpers for calls, events,
 * publishers, upstream streams and observables, all aimed at the address given to the constructor.
 * A script function cannot be written to the wire, so run registers it in Probe.SCRIPTS and sends
 * the returned int instead. Upstream calls send a fresh random Uuid both in their arguments and to
 * upstream, which ties the call to its stream. Byte chunks travel as Latin-1 strings, and
 * readBytes turns such a string back into bytes.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.listset.RListSet;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The proxy of {@link ProbeApi}, written by hand as SuperJava would; a script goes by its number.
 */
public final class _ProbeApiProxy extends AbstractActorApiProxy implements ProbeApi {
    public _ProbeApiProxy(final ActorAddress targetAddress) {
        super(targetAddress);
    }

    /**
     * Calls an operation of the probe's API by its code.
     */
    public Promise<Object> callCode(final String code) {
        // The code is appended as given, so "7/1" would address a nested operation; the reply is
        // read as any value.
        return call("4242,20/" + code, w -> { }, ValueReader::readAny);
    }

    @Override
    public Promise<String> avatarId() {
        return call("4242,20/1", w -> { }, ValueReader::readString);
    }

    @Override
    public Promise<Void> fire(final String value) {
        // A null reader because a Void reply carries no value to read.
        return call("4242,20/2", w -> w.writeString(value), null);
    }

    @Override
    public Promise<Void> onFired(final Consumer<String> listener) {
        return onEvent("4242,20/3", listener, ValueReader::readString);
    }

    @Override
    public Promise<Void> offFired(final Consumer<String> listener) {
        // Uses the same code as onFired, so it removes a listener that onFired added.
        return offEvent("4242,20/3", listener);
    }

    @Override
    public Promise<Void> onSubFired(final Consumer<String> listener) {
        // A nested code under operation 7, unlike the flat codes of the other events.
        return onEvent("4242,20/7/1", listener, ValueReader::readString);
    }

    @Override
    public Promise<Object> run(final Function<Probe, Promise<?>> script) {
        // Sends the int that Probe.SCRIPTS.register returns, not the function itself.
        return call("4242,20/4", w -> w.writeInt(Probe.SCRIPTS.register(script)), ValueReader::readAny);
    }

    @Override
    public Promise<Void> setCounter(final int value) {
        return call("4242,20/5", w -> w.writeInt(value), null);
    }

    @Override
    public Publisher<Integer> numbers(final int count, final int failAt) {
        // Writes count and then failAt, an order the receiving side must read in.
        return createRemotePublisher("4242,20/8", w -> w.writeInt(count).writeInt(failAt), ValueReader::readInt);
    }

    @Override
    public Promise<Void> collect(final Publisher<Integer> items) {
        // A new id per call, so two concurrent collects do not share a stream.
        final Uuid id = Uuid.random();
        return upstream("4242,20/9", w -> w.writeBeamable(id), (item, w) -> w.writeInt(item), items, id);
    }

    @Override
    public Promise<Void> download(final String path, final Publisher<IByteList> bytes) {
        final Uuid id = Uuid.random();
        // Latin-1 maps each byte value 0..255 to one char and back, so byte 0xE9 becomes 'é' and
        // returns as 0xE9 with no loss.
        return upstream("4242,20/22", w -> w.writeString(path).writeBeamable(id),
            (item, w) -> w.writeString(new String(item.toArray(), StandardCharsets.ISO_8859_1)), bytes, id);
    }

    /**
     * Reads a chunk of bytes, written as a Latin-1 string.
     */
    static IByteList readBytes(final ValueReader reader) throws IOException {
        // Reverses the encoding used in download; the array has one byte per character of the
        // string.
        final byte[] bytes = reader.readString().getBytes(StandardCharsets.ISO_8859_1);
        // Passes the full array length as the size limit, so the whole chunk is read into the
        // list.
        return IByteList.of(RByteTunnel.of(new ByteArrayInputStream(bytes)), bytes.length);
    }

    private ObserveCallParameters observed(final int code) {
        // Observed operations send no arguments; only the code number chooses what is observed.
        return new ObserveCallParameters(targetAddress, createOperationId("4242,20/" + code), w -> { });
    }

    @Override
    public ObservePromise<RInt> counter() {
        // Codes 10 to 21 each select one observable of a different kind, read with the matching
        // register helper.
        return registerObservableInt(observed(10));
    }

    @Override
    public ObservePromise<RLong> longSolo() {
        return registerObservableLong(observed(11));
    }

    @Override
    public ObservePromise<RDouble> doubleSolo() {
        return registerObservableDouble(observed(12));
    }

    @Override
    public ObservePromise<RBoolean> booleanSolo() {
        return registerObservableBoolean(observed(13));
    }

    @Override
    public ObservePromise<RObject<String>> objectSolo() {
        return registerObservableObject(observed(14), ValueReader::readString);
    }

    @Override
    public ObservePromise<ROptional<String>> optionalSolo() {
        return registerObservableOptional(observed(15), ValueReader::readString);
    }

    @Override
    public ObservePromise<RList<String>> list() {
        return registerObservableList(observed(16), ValueReader::readString);
    }

    @Override
    public ObservePromise<RSet<String>> set() {
        return registerObservableSet(observed(17), ValueReader::readString);
    }

    @Override
    public ObservePromise<RMap<String, Integer>> map() {
        return registerObservableMap(observed(18), ValueReader::readString, ValueReader::readInt);
    }

    @Override
    public ObservePromise<RListSet<String>> listSet() {
        return registerObservableListSet(observed(19), ValueReader::readString);
    }

    @Override
    public ObservePromise<RTree<String>> tree() {
        return registerObservableTree(observed(20), ValueReader::readString);
    }

    @Override
    public ObservePromise<RInt> failing() {
        // Uses its own code 21 but reads the value as an int, like counter.
        return registerObservableInt(observed(21));
    }
}
