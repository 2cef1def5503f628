/*
 * Tests that events fired by the probe actor reach the listeners registered through its proxy, and
 * that every kind of observed value arrives at the caller and later changes follow. Listener lists
 * are thread-safe because deliveries come from other threads while the test reads them, and
 * eventually polls for them. The later tests check ObservePromise and Binding states without the
 * actor: already failed or synchronized promises, and a binding whose state the test drives by
 * hand.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.binding.Binding;
import com.calnolio.actor.binding.BindingErrorReason;
import com.calnolio.actor.binding.State;
import com.calnolio.actor.binding.TrivialBinding;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.WInt;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.base.collection.tree.RTree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.calnolio.actor.example.Probes.eventually;
import static com.calnolio.actor.example.Probes.inside;
import static com.calnolio.actor.example.Probes.result;
import static com.calnolio.actor.example.Probes.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 7 and 8: events reach their listeners; observed values reach the observer.
 */
class EventObserveTest {
    private static ProbeApi probe;

    @BeforeAll
    static void startProbe() {
        probe = Probes.start("events");
    }

    @Test
    void eventsReachTheListenersUntilTheyGoOff() throws InterruptedException {
        // Listeners are invoked off the test thread while the test reads, hence copy-on-write
        // lists.
        final List<String> fired = new CopyOnWriteArrayList<>();
        final List<String> subFired = new CopyOnWriteArrayList<>();
        // Kept in a variable so that the very same listener instance can be passed to offFired.
        final Consumer<String> listener = fired::add;
        value(probe.onFired(listener));
        value(probe.onSubFired(subFired::add));
        value(probe.fire("hello"));
        // The test waits only for the sub-API event and then expects the plain one too; Probe.fire
        // fires the plain event first.
        eventually(() -> subFired.size() == 1);
        assertEquals(List.of("hello"), fired);
        // The sub-API event carries the value reversed, so "hello" arrives as "olleh".
        assertEquals(List.of("olleh"), subFired);

        // After offFired, "again" reaches only the sub-API listener, as "niaga", and fired still
        // holds one entry.
        value(probe.offFired(listener));
        value(probe.fire("again"));
        eventually(() -> subFired.size() == 2);
        assertEquals(List.of("hello"), fired);
        assertEquals("niaga", subFired.get(1));
    }

    @Test
    void eachKindOfObservableDeliversItsValue() {
        // Each observable kind returned by Probe arrives with its value; the optional one is
        // empty, so get gives null.
        assertEquals(7L, value(probe.longSolo()).get());
        assertEquals(0.5, value(probe.doubleSolo()).get());
        assertTrue(value(probe.booleanSolo()).get());
        assertEquals("object", value(probe.objectSolo()).get());
        assertNull(value(probe.optionalSolo()).get());
        assertEquals(IList.of("a", "b"), value(probe.list()));
        assertTrue(value(probe.set()).contains("s"));
        final RMap<String, Integer> map = value(probe.map());
        assertEquals(1, map.size());
        assertEquals(1, map.get("one"));
        assertEquals("y", value(probe.listSet()).get(1));
        final RTree<String> tree = value(probe.tree());
        assertEquals("root", tree.value());
        assertEquals("leaf", tree.children().get(0).value());
    }

    @Test
    void laterChangesOfASoloAreForwarded() throws InterruptedException {
        // The solo obtained here stays bound: setCounter(5) on the actor later shows up in it.
        final RInt counter = value(probe.counter());
        value(probe.setCounter(5));
        eventually(() -> counter.get() == 5);
        // Observed from inside the actor, the promise is UNINITIALISED when first returned and
        // SYNCHRONIZED by the time thenMap runs, with 5 from the previous step.
        assertEquals("UNINITIALISED SYNCHRONIZED 5", inside(probe, p -> {
            final ObservePromise<RInt> observed = ProbeApi.of(p.actorAddress()).counter();
            final State before = observed.state();
            return observed.thenMap(solo -> before + " " + observed.state() + " " + solo.get());
        }).value());
    }

    @Test
    void aFailedObserveEndsInError() throws InterruptedException {
        // A failing observe fails its result with CONFLICT, reaches the error handler with the
        // message "not observable" and stays in state ERROR.
        final ObservePromise<RInt> failing = probe.failing();
        final AtomicReference<Failure> handled = new AtomicReference<>();
        failing.errorHandler(handled::set);
        assertEquals(Failure.BasicReason.CONFLICT, result(failing).failure().reason());
        eventually(() -> handled.get() != null);
        assertEquals(State.ERROR, failing.state());
        assertEquals("not observable", handled.get().message());

        // An already failed promise calls a handler added afterwards at once, so a plain list and
        // no waiting suffice.
        final ObservePromise<RInt> failed = ObservePromise.failed(Failure.notFound("none"));
        final List<Failure> direct = new ArrayList<>();
        failed.errorHandler(direct::add);
        assertEquals(State.ERROR, failed.state());
        assertEquals(State.ERROR, failed.stateAsSolo().get());
        assertEquals(1, direct.size());

        // Observing a solo directly is synchronized at once and hands back that very instance.
        final WInt solo = WInt.of(3);
        final ObservePromise<RInt> synchronizedPromise = ObservePromise.of(solo);
        assertEquals(State.SYNCHRONIZED, synchronizedPromise.state());
        assertSame(solo, synchronizedPromise.value());
    }

    /**
     * A binding whose state the test sets.
     */
    private static final class SettableBinding implements Binding<RInt> {
        /**
         * The state is a writable solo so that stateAsSolo lets asPromise watch the changes the
         * test makes; the value stays at 9.
         */
        private final WObject<State> state = WObject.of(State.UNINITIALISED);
        private final WInt value = WInt.of(9);

        @Override
        public RInt value() {
            return value;
        }

        @Override
        public State state() {
            return state.get();
        }

        @Override
        public RObject<State> stateAsSolo() {
            return state;
        }
    }

    @Test
    void aBindingBecomesAPromise() {
        final SettableBinding synchronizing = new SettableBinding();
        // The promise is taken while the state is still UNINITIALISED and gives the value 9 once
        // the state reaches SYNCHRONIZED.
        final Promise<RInt> synchronizedLater = synchronizing.asPromise();
        synchronizing.state.set(State.RETRIEVING);
        synchronizing.state.set(State.SYNCHRONIZED);
        assertEquals(9, value(synchronizedLater).get());

        final SettableBinding failing = new SettableBinding();
        final Promise<RInt> failedLater = failing.asPromise();
        // The ERROR state fails the promise with a BindingErrorReason; asPromise taken after the
        // error fails too.
        failing.state.set(State.ERROR);
        assertTrue(result(failedLater).failure().reason() instanceof BindingErrorReason);
        assertTrue(result(failing.asPromise()).isFailed());

        // A trivial binding starts out SYNCHRONIZED, so its promise succeeds with the wrapped
        // value.
        final TrivialBinding<RInt> trivial = TrivialBinding.of(WInt.of(4));
        assertEquals(State.SYNCHRONIZED, trivial.state());
        assertEquals(4, value(trivial.asPromise()).get());
        assertFalse(result(trivial.asPromise()).isFailed());
    }
}
