/*
 * Checks that a worker proxy built from a class id and a worker configuration reaches a worker
 * registered for that class. The proxy and the Squarer worker share operation codes: the proxy
 * writes arguments under a code, and the worker's loadOperations binds the same code to a handler
 * that reads them. registerWorkers registers Squarer once with no namespace and once under
 * "tenant", then starts the probe. Each call is built inside the probe through inside(), and the
 * last assertion expects an IllegalStateException when the proxy is called outside it. SAW_ABORT
 * is static state that the worker's timer task sets and the abort test polls.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Command;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.async.AbortablePendingPromise;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.timer.TimerId;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.ClassId;
import com.calnolio.actor.worker.Worker;
import com.calnolio.actor.worker.WorkerApi;
import com.calnolio.actor.worker.WorkerConfiguration;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.calnolio.actor.example.Probes.STAGE;
import static com.calnolio.actor.example.Probes.eventually;
import static com.calnolio.actor.example.Probes.inside;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Job 12: a proxy made with a class id and a worker configuration reaches a worker of that class.
 */
class WorkerTest {
    private static final ClassId SQUARER = ClassId.of(4242, 30);
    /**
     * Static because the stage creates the worker, while the test thread reads this flag; it is
     * set but never reset.
     */
    private static final AtomicBoolean SAW_ABORT = new AtomicBoolean();

    @ActorApiId(vendorId = 4242, classId = 30)
    interface SquarerApi extends WorkerApi {
        @Query(1)
        AbortablePromise<Integer> square(int value);

        @Command(2)
        AbortablePromise<Boolean> waitForAbort();
    }

    static final class _SquarerApiProxy extends AbstractActorApiProxy implements SquarerApi {
        _SquarerApiProxy(final ClassId classId, final WorkerConfiguration configuration) {
            super(classId, configuration);
        }

        @Override
        public AbortablePromise<Integer> square(final int value) {
            // Writes the single int argument and reads the reply as an int, mirroring the handler
            // for code 1 in loadOperations.
            return callWorker("4242,30/1", w -> w.writeInt(value), ValueReader::readInt);
        }

        @Override
        public AbortablePromise<Boolean> waitForAbort() {
            // There are no arguments, so the writer lambda is empty.
            return callWorker("4242,30/2", w -> { }, ValueReader::readBoolean);
        }
    }

    static final class Squarer extends Worker implements SquarerApi {
        Squarer(final ActorAddress address) {
            super(address, "squarer");
        }

        @Override
        public AbortablePromise<Integer> square(final int value) {
            // The promise is settled before it is returned, so for example 7 answers 49 at once.
            final AbortablePendingPromise<Integer> result = abortablePendingPromise();
            result.ok(value * value);
            return result;
        }

        @Override
        public AbortablePromise<Boolean> waitForAbort() {
            final AbortablePendingPromise<Boolean> result = abortablePendingPromise();
            // A one-element array because the task needs its own timer id, which is known only
            // after schedulePeriodicTask returns, and a lambda can capture only effectively final
            // locals.
            final TimerId[] check = new TimerId[1];
            check[0] = schedulePeriodicTask(5, () -> {
                if (aborted()) {
                    // Cancels the periodic check first so that it stops firing after the abort has
                    // been seen.
                    abortScheduledTask(check[0]);
                    // The caller already holds an ABORTED failure, so this flag is the only way
                    // the test learns that the worker noticed the abort.
                    SAW_ABORT.set(true);
                    result.ok(true);
                }
            });
            return result;
        }

        @Override
        protected Promise<?> loadOperations(final ActorApiContext context) {
            // Binds each code to a handler that reads the arguments, calls the method and writes
            // the result; promiseOfAll settles once both bindings are in place.
            return promiseOfAll(IList.of(
                context.injectOperation("4242,30/1", r -> CallResult.of(square(r.readInt()), (out, w) -> w.writeInt(out))),
                context.injectOperation("4242,30/2", r -> CallResult.of(waitForAbort(), (out, w) -> w.writeBoolean(out)))));
        }
    }

    private static ProbeApi probe;

    @BeforeAll
    static void registerWorkers() {
        STAGE.registerWorker(SQUARER, Squarer::new);
        // This second registration lets withNamespace("tenant") find a worker, while "nobody" has
        // none and gives NOT_FOUND.
        STAGE.registerWorker(ClassId.of(4242, 30, "tenant"), Squarer::new);
        probe = Probes.start("workers");
    }

    @Test
    void aWorkerOfTheClassAnswers() {
        // 7 * 7 = 49 from the worker registered with no namespace.
        assertEquals(49, inside(probe, p -> new _SquarerApiProxy(SQUARER, WorkerConfiguration.local()).square(7)).value());
        // 8 * 8 = 64 from the worker registered under "tenant".
        assertEquals(64, inside(probe, p -> new _SquarerApiProxy(SQUARER, WorkerConfiguration.local().withNamespace("tenant")).square(8)).value());
    }

    @Test
    void abortEndsTheCallAndTheWorkerSeesIt() throws InterruptedException {
        final Failure failure = inside(probe, p -> {
            final AbortablePromise<Boolean> call = new _SquarerApiProxy(SQUARER, WorkerConfiguration.local()).waitForAbort();
            // Aborts the pending call after 30, while the worker's periodic check is still
            // waiting.
            p.runAfter(30, call::abort);
            return call;
        }).failure();
        assertEquals(Failure.BasicReason.ABORTED, failure.reason());
        // Polled rather than read once, because the worker's timer may notice the abort after the
        // caller has already seen the failure.
        eventually(SAW_ABORT::get);
    }

    @Test
    void unknownClassesAndRemoteStagesFail() {
        assertEquals(Failure.BasicReason.NOT_FOUND, inside(probe,
            p -> new _SquarerApiProxy(SQUARER, WorkerConfiguration.local().withNamespace("nobody")).square(1)).failure().reason());
        assertEquals(Failure.BasicReason.CONNECTION_LOST, inside(probe,
            p -> new _SquarerApiProxy(SQUARER, WorkerConfiguration.remote("far")).square(1)).failure().reason());
        // Aborting a promise that has already failed keeps its first failure, so the message is
        // still "failed early".
        assertEquals("failed early", inside(probe, p -> {
            final AbortablePromise<Integer> failed = AbortablePromise.failed(Failure.conflict("failed early"));
            failed.abort();
            return failed;
        }).failure().message());
        // The same call outside inside() is expected to throw.
        assertThrows(IllegalStateException.class, () -> new _SquarerApiProxy(SQUARER, WorkerConfiguration.local()).square(1));
    }
}
