/*
 * Test actor implementing ProbeApi, for avatars, events, scripts, streams in both directions, file
 * downloads and every kind of observable. loadOperations registers each operation id with a lambda
 * that reads the arguments in order, calls the matching method and writes its result; Void results
 * pass a null writer. Scripts stay in this process: a test registers a function in SCRIPTS, only
 * its number travels, and the run operation removes and applies it on the actor. The listener
 * methods throw because no operation is registered for them. The counter solo is shared state:
 * setCounter writes it and counter() hands it out to observers.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.api.SubApiImplementation;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.binary.BinaryDownloader;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.DownstreamResult;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.listset.IListSet;
import com.calnolio.base.collection.listset.RListSet;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.solo.WBoolean;
import com.calnolio.base.collection.solo.WDouble;
import com.calnolio.base.collection.solo.WInt;
import com.calnolio.base.collection.solo.WLong;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.collection.tree.ITree;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.file.FilePath;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The tests' actor; {@link #loadOperations} is written by hand as SuperJava would.
 */
public final class Probe extends Actor implements ProbeApi {
    /**
     * Scripts that the tests hand to {@link #run}, by number.
     */
    static final class Scripts {
        /**
         * Numbers start at 1 and only grow, so two registrations never share a number.
         */
        private final AtomicInteger next = new AtomicInteger();
        /**
         * Concurrent because tests register from their own threads while the actor removes
         * entries.
         */
        private final Map<Integer, Function<Probe, Promise<?>>> scripts = new ConcurrentHashMap<>();

        int register(final Function<Probe, Promise<?>> script) {
            final int id = next.incrementAndGet();
            scripts.put(id, script);
            return id;
        }
    }

    static final Scripts SCRIPTS = new Scripts();

    /**
     * Observers get this same instance, so setCounter's writes reach them.
     */
    private final WInt counter = WInt.of(0);

    /**
     * Filled by collect on the actor; package-private so tests can read what arrived.
     */
    final List<Integer> received = new ArrayList<>();

    /**
     * Events fired through this sub-API are written by the writer registered under the id ending
     * in /7/1.
     */
    private final SubApi sub = new SubApi(this);

    /**
     * The sub-API implementation whose events carry the prefix 7.
     */
    private static final class SubApi extends SubApiImplementation {
        SubApi(final Actor actor) {
            super(actor, ProbeApi.class, "7");
        }

        void fire(final String value) {
            fireEvent(1, () -> value);
        }
    }

    public Probe(final ActorAddress address) {
        super(address, "probe");
    }

    @Override
    public Promise<String> avatarId() {
        final Avatar avatar = getCurrentAvatar();
        // A call without an avatar answers the empty string rather than null.
        return Promise.of(avatar == null ? "" : avatar.avatarId());
    }

    @Override
    public Promise<Void> fire(final String value) {
        // The plain event carries the value as given, and the sub-API event its reverse, such as
        // "hello" and "olleh".
        fireEvent(ProbeApi.class, "3", () -> value);
        sub.fire(new StringBuilder(value).reverse().toString());
        return Promise.okVoid();
    }

    @Override
    public Promise<Void> onFired(final Consumer<String> listener) {
        // Listener registration is handled entirely by the proxy; no operation for it reaches this
        // actor.
        throw new UnsupportedOperationException("called on the proxy");
    }

    @Override
    public Promise<Void> offFired(final Consumer<String> listener) {
        throw new UnsupportedOperationException("called on the proxy");
    }

    @Override
    public Promise<Void> onSubFired(final Consumer<String> listener) {
        throw new UnsupportedOperationException("called on the proxy");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Promise<Object> run(final Function<Probe, Promise<?>> script) {
        // Unchecked cast to let any script's promise type be returned as Promise<Object>.
        return (Promise<Object>) script.apply(this);
    }

    @Override
    public Promise<Void> setCounter(final int value) {
        counter.set(value);
        return Promise.okVoid();
    }

    @Override
    public Publisher<Integer> numbers(final int count, final int failAt) {
        // A new publisher per call, so each stream counts from 1 on its own.
        return new Numbers(count, failAt);
    }

    @Override
    public Promise<Void> collect(final Publisher<Integer> items) {
        // Each item from the upstream publisher is appended to received.
        return items.collect(received::add);
    }

    @Override
    public Promise<Void> download(final String path, final Publisher<IByteList> bytes) {
        // Writes the incoming byte chunks into the file at path.
        return BinaryDownloader.downloadFile(FilePath.of(Path.of(path)), bytes);
    }

    @Override
    public ObservePromise<RInt> counter() {
        return ObservePromise.of(counter);
    }

    @Override
    public ObservePromise<RLong> longSolo() {
        return ObservePromise.of(WLong.of(7L));
    }

    @Override
    public ObservePromise<RDouble> doubleSolo() {
        return ObservePromise.of(WDouble.of(0.5));
    }

    @Override
    public ObservePromise<RBoolean> booleanSolo() {
        return ObservePromise.of(WBoolean.of(true));
    }

    @Override
    public ObservePromise<RObject<String>> objectSolo() {
        return ObservePromise.of(WObject.of("object"));
    }

    @Override
    public ObservePromise<ROptional<String>> optionalSolo() {
        // An optional holding null is empty, so observers read null.
        return ObservePromise.of(WOptional.of(null));
    }

    @Override
    public ObservePromise<RList<String>> list() {
        return ObservePromise.of(IList.of("a", "b"));
    }

    @Override
    public ObservePromise<RSet<String>> set() {
        return ObservePromise.of(ISet.ofAll(List.of("s")));
    }

    @Override
    public ObservePromise<RMap<String, Integer>> map() {
        return ObservePromise.of(IMapBuilder.<String, Integer>of().force("one", 1).build());
    }

    @Override
    public ObservePromise<RListSet<String>> listSet() {
        return ObservePromise.of(IListSet.ofAll(List.of("x", "y")));
    }

    @Override
    public ObservePromise<RTree<String>> tree() {
        return ObservePromise.of(ITree.of("root", IList.of(ITree.of("leaf", IList.of()))));
    }

    @Override
    public ObservePromise<RInt> failing() {
        // Already failed, so observing it ends in ERROR with this conflict.
        return ObservePromise.failed(Failure.conflict("not observable"));
    }

    @Override
    protected Promise<?> loadOperations(final ActorApiContext context) {
        // Every registration returns a promise; all are gathered so the actor waits for them at
        // the end.
        final IListBuilder<Promise<Void>> operations = IListBuilder.of();
        operations.inject(context.injectOperation("4242,20/1", r -> CallResult.of(avatarId(), (out, w) -> w.writeString(out))));
        operations.inject(context.injectOperation("4242,20/2", r -> CallResult.of(fire(r.readString()), null)));
        // Removing the script makes each registration runnable once; a reused number would find
        // nothing.
        operations.inject(context.injectOperation("4242,20/4", r -> CallResult.of(run(SCRIPTS.scripts.remove(r.readInt())), (out, w) -> w.writeAny(out))));
        operations.inject(context.injectOperation("4242,20/5", r -> CallResult.of(setCounter(r.readInt()), null)));
        // Arguments are read in order, count then failAt, so the caller must write them in that
        // order.
        operations.inject(context.injectDownstream("4242,20/8", r -> DownstreamResult.of(numbers(r.readInt(), r.readInt()), (item, w) -> w.writeInt(item))));
        // The caller sends the Uuid of its stream; the remote publisher pulls ints from it under
        // the same operation id.
        operations.inject(context.injectUpstream("4242,20/9", (caller, r) -> CallResult.of(collect(
            context.createRemotePublisher(caller, (Uuid) r.readBeamable(Uuid.class), "4242,20/9", ValueReader::readInt)), null)));
        operations.inject(context.injectUpstream("4242,20/22", (caller, r) -> CallResult.of(download(r.readString(),
            context.createRemotePublisher(caller, (Uuid) r.readBeamable(Uuid.class), "4242,20/22", _ProbeApiProxy::readBytes)), null)));
        // Event value writers return nothing to wait for, so they stay out of the operations list.
        context.injectEventValueWriter("4242,20/3", (value, w) -> w.writeString((String) value));
        context.injectEventValueWriter("4242,20/7/1", (value, w) -> w.writeString((String) value));
        // One observe registration per kind of observable; object and collection kinds also take
        // writers for their elements.
        operations.inject(context.injectObserveIntOperation("4242,20/10", r -> counter()));
        operations.inject(context.injectObserveLongOperation("4242,20/11", r -> longSolo()));
        operations.inject(context.injectObserveDoubleOperation("4242,20/12", r -> doubleSolo()));
        operations.inject(context.injectObserveBooleanOperation("4242,20/13", r -> booleanSolo()));
        operations.inject(context.injectObserveObjectOperation("4242,20/14", r -> objectSolo(), ValueWriter::writeString));
        operations.inject(context.injectObserveOptionalOperation("4242,20/15", r -> optionalSolo(), ValueWriter::writeString));
        operations.inject(context.injectObserveListOperation("4242,20/16", r -> list(), ValueWriter::writeString));
        operations.inject(context.injectObserveSetOperation("4242,20/17", r -> set(), ValueWriter::writeString));
        operations.inject(context.injectObserveMapOperation("4242,20/18", r -> map(), ValueWriter::writeString, ValueWriter::writeInt));
        operations.inject(context.injectObserveListSetOperation("4242,20/19", r -> listSet(), ValueWriter::writeString));
        operations.inject(context.injectObserveTreeOperation("4242,20/20", r -> tree(), ValueWriter::writeString));
        // Registered as an int observe, matching failing's RInt type, though it only ever fails.
        operations.inject(context.injectObserveIntOperation("4242,20/21", r -> failing()));
        return promiseOfAll(operations.build());
    }
}
