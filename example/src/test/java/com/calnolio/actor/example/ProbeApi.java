package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Command;
import com.calnolio.actor.annotation.Downstream;
import com.calnolio.actor.annotation.Observe;
import com.calnolio.actor.annotation.OffEvent;
import com.calnolio.actor.annotation.OnEvent;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.annotation.Upstream;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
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

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The API of the tests' actor: a query, commands, events and one observable of each kind.
 */
@ActorApiId(vendorId = 4242, classId = 20)
public interface ProbeApi extends ActorApi {
    static ProbeApi of(final ActorAddress address) {
        return new _ProbeApiProxy(address);
    }

    /**
     * @return the id of the avatar the call runs with, "" without one
     */
    @Query(1)
    Promise<String> avatarId();

    /**
     * Fires the event 3 with the value, and the sub-API's event 7/1 with the value reversed.
     */
    @Command(2)
    Promise<Void> fire(String value);

    @OnEvent(3)
    Promise<Void> onFired(Consumer<String> listener);

    @OffEvent(3)
    Promise<Void> offFired(Consumer<String> listener);

    @OnEvent(7)
    Promise<Void> onSubFired(Consumer<String> listener);

    /**
     * Runs the script inside the actor.
     */
    @Command(4)
    Promise<Object> run(Function<Probe, Promise<?>> script);

    @Command(5)
    Promise<Void> setCounter(int value);

    /**
     * @return the numbers from 1 to count, failing at failAt (0: never)
     */
    @Downstream(8)
    Publisher<Integer> numbers(int count, int failAt);

    /**
     * Collects the items into the probe's received list.
     */
    @Upstream(9)
    Promise<Void> collect(Publisher<Integer> items);

    /**
     * Downloads the bytes into the file at the path.
     */
    @Upstream(22)
    Promise<Void> download(String path, Publisher<IByteList> bytes);

    @Observe(10)
    ObservePromise<RInt> counter();

    @Observe(11)
    ObservePromise<RLong> longSolo();

    @Observe(12)
    ObservePromise<RDouble> doubleSolo();

    @Observe(13)
    ObservePromise<RBoolean> booleanSolo();

    @Observe(14)
    ObservePromise<RObject<String>> objectSolo();

    @Observe(15)
    ObservePromise<ROptional<String>> optionalSolo();

    @Observe(16)
    ObservePromise<RList<String>> list();

    @Observe(17)
    ObservePromise<RSet<String>> set();

    @Observe(18)
    ObservePromise<RMap<String, Integer>> map();

    @Observe(19)
    ObservePromise<RListSet<String>> listSet();

    @Observe(20)
    ObservePromise<RTree<String>> tree();

    @Observe(21)
    ObservePromise<RInt> failing();
}
