/*
 * Objectbase actor with a single root under key 1, a person, and three operations: age as a read,
 * birthday as a write, and run, which executes a test script on the actor. Proxy calls them by id
 * string; these strings must match those registered in loadOperations. Scripts never cross the
 * wire: the proxy stores each one under a fresh number in a static map and sends only the number,
 * which the actor side removes and runs, so a script runs at most once. AFTER_START counts
 * start-up hooks across all instances.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorApiContext;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The tests' objectbase actor: one root, a person; {@link #loadOperations} is written by hand as SuperJava would.
 */
final class People extends ObjectbaseActor {
    static final class Proxy extends AbstractActorApiProxy {
        Proxy(final ActorAddress address) {
            super(address);
        }

        Promise<Integer> age() {
            // Sends no arguments and reads the reply as an int.
            return call("4242,50/1", w -> { }, ValueReader::readInt);
        }

        Promise<Integer> birthday() {
            return call("4242,50/2", w -> { }, ValueReader::readInt);
        }

        Promise<Object> run(final Function<People, Promise<?>> script) {
            final int id = NEXT_SCRIPT.incrementAndGet();
            // Stored before the call is sent, so the actor side finds it when it reads the number.
            SCRIPTS.put(id, script);
            return call("4242,50/3", w -> w.writeInt(id), ValueReader::readAny);
        }
    }

    private static final AtomicInteger NEXT_SCRIPT = new AtomicInteger();
    private static final Map<Integer, Function<People, Promise<?>>> SCRIPTS = new ConcurrentHashMap<>();
    /**
     * Static and counted across every People instance.
     */
    static final AtomicInteger AFTER_START = new AtomicInteger();

    People(final ObjectbaseActorConfiguration configuration) {
        super(configuration);
    }

    static Person ada() {
        return new Person("Ada", 36, IList.of("Countess", "Enchantress"),
            IMapBuilder.<String, Integer>of().force("math", 10).force("poetry", 7).build(), ISet.ofAll(List.of("analyst")));
    }

    @Override
    public RMap<Integer, BeamableObject> initObjectbaseRoots() {
        // Key 1 here is the key person() reads back with getRoot.
        return IMapBuilder.<Integer, BeamableObject>of().force(1, ada()).build();
    }

    @Override
    protected Promise<Void> afterStartWithinTransaction() {
        AFTER_START.incrementAndGet();
        return Promise.okVoid();
    }

    @Override
    protected Promise<Void> beforeStopWithinTransaction() {
        // Stopping runs the same method as the birthday write operation, inside the stop
        // transaction.
        return birthday().asVoid();
    }

    Person person() {
        return getRoot(1);
    }

    public Promise<Integer> age() {
        return Promise.of(person().age());
    }

    public Promise<Integer> birthday() {
        return Promise.of(person().haveBirthday());
    }

    @SuppressWarnings("unchecked")
    public Promise<Object> run(final Function<People, Promise<?>> script) {
        return (Promise<Object>) script.apply(this);
    }

    @Override
    protected Promise<?> loadOperations(final ActorApiContext context) {
        final ObjectbaseActorApiContext objectbaseContext = (ObjectbaseActorApiContext) context;
        // The superclass's own operations are loaded alongside the three added here; promiseOfAll
        // waits for every registration.
        return promiseOfAll(IList.of(super.loadOperations(context).asVoid(),
            objectbaseContext.injectReadOperation("4242,50/1", r -> CallResult.of(age(), (out, w) -> w.writeInt(out))),
            objectbaseContext.injectWriteOperation("4242,50/2", r -> CallResult.of(birthday(), (out, w) -> w.writeInt(out))),
            context.injectOperation("4242,50/3", r -> CallResult.of(run(SCRIPTS.remove(r.readInt())), (out, w) -> w.writeAny(out)))));
    }
}
