/*
 * Runs the same promise chains both inside the probe actor, through run, and on the test thread,
 * and expects identical results in both places. Further tests check that an exception thrown in a
 * handler becomes a 500 failure whose error id leads to a log record, and that a failed promise
 * nobody chains is reported in the log. They also check the HTTP status code of each failure
 * reason and the content of backtraces with actor.fullStackTraces on and off. One probe, started
 * before all tests, is shared by them.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.ErrorReason;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.binding.BindingErrorReason;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.calnolio.actor.example.Probes.eventually;
import static com.calnolio.actor.example.Probes.inside;
import static com.calnolio.actor.example.Probes.record;
import static com.calnolio.actor.example.Probes.result;
import static com.calnolio.actor.example.Probes.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 4, 5 and 6: promise chains inside and outside actors, failures and their backtraces.
 */
class PromiseTest {
    private static ProbeApi probe;

    @BeforeAll
    static void startProbe() {
        probe = Probes.start("promises");
    }

    /**
     * A chain of every kind of handler; it ends in "8:recovered:always".
     */
    private static Promise<String> chain(final AtomicInteger sideEffects) {
        // Trace: 3, then 4, then 8; the no-argument thenAwait ignores 8 and gives 8; then "8:1"
        // (first side effect); conflict "8:1" is recovered to "8" by splitting at ':'; notFound
        // "8" becomes "8:recovered"; always bumps the counter to 2 and the value ends as
        // "8:recovered:always".
        return Promise.of(3)
            .thenMap(x -> x + 1)
            .thenAwait(x -> Promise.of(x * 2))
            .thenAwait(() -> Promise.of(8))
            .thenMap(x -> x + ":" + sideEffects.incrementAndGet())
            .thenAwait(x -> Promise.<String>failed(Failure.conflict(x)))
            .catchThenAwait(failure -> Promise.of(failure.message().split(":")[0]))
            .thenAwait(x -> Promise.<String>failed(Failure.notFound(x)))
            .catchThenMap(failure -> failure.message() + ":recovered")
            .always(sideEffects::incrementAndGet)
            .thenMap(x -> x + ":always");
    }

    /**
     * seen collects "a", "run", the timeout's message and "caught"; the save()d failure adds
     * nothing to it. ofAll keeps argument order, ofAll with a failed member fails and its message
     * "bad" is recovered into a one-item list, and ofAll with no arguments gives an empty list.
     */
    private static Promise<List<Object>> combined() {
        final PendingPromise<String> ok = Promise.pending();
        final PendingPromise<String> failed = Promise.pending();
        final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        Promise.of("a").thenDontWait(seen::add);
        Promise.of("b").thenDontWait(() -> seen.add("run"));
        Promise.<String>failed(Failure.timeout()).thenDontWait(seen::add, failure -> seen.add(failure.message()));
        Promise.<String>failed(Failure.conflict("caught")).catchThenDontWait(failure -> seen.add(failure.message()));
        Promise.failed(Failure.conflict("saved")).save();
        // y is still pending here; ofAll waits for it and still places it second.
        final Promise<List<String>> all = Promise.ofAll(Promise.of("x"), ok, Promise.of("z"));
        ok.ok("y");
        failed.fail(Failure.badRequest("bad"));
        return all.thenAwait(values -> Promise.ofAll(failed.thenMap(x -> x), Promise.of("ignored"))
            .catchThenMap(failure -> List.of(failure.message())).thenMap(rest -> List.of(values, rest, seen)))
            .thenAwait(result -> Promise.ofAll().thenMap(empty -> List.of(result.get(0), result.get(1), result.get(2), empty)));
    }

    @Test
    void chainsInsideAnActor() {
        final AtomicInteger sideEffects = new AtomicInteger();
        // A fresh counter per test keeps the expected side-effect count of 2 independent of other
        // runs.
        assertEquals("8:recovered:always", inside(probe, p -> chain(sideEffects)).value());
        assertEquals(2, sideEffects.get());

        assertEquals("[[x, y, z], [bad], [a, run, Timeout, caught], []]", inside(probe, p -> combined().thenMap(Object::toString)).value());

        // The pending promise is never completed, so the 20 ms timeout fails it with TIMEOUT.
        assertEquals(Failure.BasicReason.TIMEOUT, inside(probe, p -> Promise.pending().withTimeout(20)).failure().reason());
        assertEquals(5, inside(probe, p -> {
            final PendingPromise<Integer> later = Promise.pending();
            // Completes after 10 ms, well within the 2000 ms timeout below, so the result is 5.
            p.runAfter(10, () -> later.ok(5));
            return later.withTimeout(2000);
        }).value());
    }

    @Test
    void chainsOutsideActors() {
        final AtomicInteger sideEffects = new AtomicInteger();
        assertEquals("8:recovered:always", value(chain(sideEffects)));
        assertEquals(2, sideEffects.get());
        final List<Object> combined = value(combined());
        assertEquals("[[x, y, z], [bad], [a, run, Timeout, caught], []]", combined.toString());
        assertEquals(Failure.BasicReason.TIMEOUT, result(Promise.pending().withTimeout(20)).failure().reason());
        // soon is completed right after the timeout is attached, so timed carries "in time"
        // instead of a timeout failure.
        final PendingPromise<String> soon = Promise.pending();
        final Promise<String> timed = soon.withTimeout(5000);
        soon.ok("in time");
        assertEquals("in time", value(timed));
    }

    @Test
    void aThrowingHandlerFailsTheChainWithTheLoggedBug() throws InterruptedException {
        // One result from a handler throwing inside the actor and one from a handler throwing on
        // the test thread.
        for (final Result<Object> result : List.<Result<Object>>of(
            inside(probe, p -> Promise.of(1).thenMap(x -> { throw new IllegalStateException("handler broke inside"); })),
            result(Promise.of(1).thenMap(x -> { throw new IllegalStateException("handler broke outside"); })))) {
            // A plain exception becomes an ErrorReason with status 500 whose errorLogUuid is the
            // id of the log record holding the exception message; that record is written
            // asynchronously, hence eventually.
            final ErrorReason reason = assertInstanceOf(ErrorReason.class, result.failure().reason());
            assertEquals(500, reason.httpStatusCode());
            eventually(() -> record(reason.errorLogUuid()).isPresent());
            assertTrue(record(reason.errorLogUuid()).get().message().contains("handler broke"));
        }

        // An ActorRuntimeException carries its own failure, so reason and message pass through
        // unchanged instead of turning into an error.
        final Failure carried = inside(probe, p -> Promise.of(1).thenMap(x -> { throw new ActorRuntimeException(Failure.conflict("carried")); })).failure();
        assertEquals(Failure.BasicReason.CONFLICT, carried.reason());
        assertEquals("carried", carried.message());
    }

    @Test
    void aFailedPromiseThatNothingChainedIsReported() throws InterruptedException {
        // The script still succeeds; the unchained failed promise only shows up later as a log
        // record naming UnhandledFailureException and its message.
        assertTrue(inside(probe, p -> {
            Promise.failed(Failure.conflict("nobody listens"));
            return Promise.okVoid();
        }).isSucceeded());
        eventually(() -> Probes.anyRecord(r -> r.message().contains("UnhandledFailureException") && r.message().contains("nobody listens")));
    }

    @Test
    void failureFactoriesGiveTheirStatusCodes() {
        final List<Failure> failures = List.of(Failure.badRequest("b"), Failure.notFound("n"), Failure.conflict("c"), Failure.timeout(),
            Failure.timeout("t"), Failure.error(com.calnolio.base.misc.Uuid.random()),
            Failure.ofReason(Failure.BasicReason.SHUTDOWN, "s"), Failure.ofReason(Failure.BasicReason.ABORTED, "a"),
            Failure.ofReason(Failure.BasicReason.RUN_CONTEXT_TERMINATED, "r"), Failure.ofReason(Failure.BasicReason.CONNECTION_LOST, "l"),
            Failure.ofReason(new BindingErrorReason(), "e"));
        // In list order: bad request 400, not found 404, conflict 409, both timeouts 408, error
        // 500, SHUTDOWN 410, ABORTED 600, RUN_CONTEXT_TERMINATED 410, CONNECTION_LOST 503, binding
        // error 500.
        assertArrayEquals(new int[] {400, 404, 409, 408, 408, 500, 410, 600, 410, 503, 500},
            failures.stream().mapToInt(f -> f.reason().httpStatusCode()).toArray());
    }

    @Test
    void aBacktraceShowsThePromiseOriginsAndComments() {
        final String backtrace = (String) inside(probe, p -> Promise.of(1)
            .thenMap(x -> Failure.conflict("traced").backtrace().toString()).comment("mapping step")).value();
        assertTrue(backtrace.contains("Promise.thenMap"), backtrace);
        assertTrue(backtrace.contains("mapping step"), backtrace);
        // By default the backtrace shows the promise step and its comment but not frames such as
        // Probe.run.
        assertFalse(backtrace.contains("Probe.run"), backtrace);

        // The property is only picked up on reloadConfiguration; the finally block clears and
        // reloads it so later tests see the default again.
        System.setProperty("actor.fullStackTraces", "true");
        Tracer.reloadConfiguration();
        try {
            final String full = (String) inside(probe, p -> Promise.of(1).thenMap(x -> Failure.conflict("traced").backtrace().toString())).value();
            assertTrue(full.contains("Promise.thenMap") && full.contains("Probe.run"), full);
        } finally {
            System.clearProperty("actor.fullStackTraces");
            Tracer.reloadConfiguration();
        }
    }

    @Test
    void enhancingFillsTheStackOfAnActorRuntimeException() {
        // The exception starts with an empty stack; enhanceThrowable on a wrapper fills the stack
        // of its cause with the current call site, which includes this test method.
        final ActorRuntimeException exception = new ActorRuntimeException(Failure.conflict("empty stack"));
        assertEquals(0, exception.getStackTrace().length);
        Tracer.enhanceThrowable(new IllegalStateException("wrapper", exception));
        assertTrue(exception.getStackTrace().length > 0);
        assertTrue(List.of(exception.getStackTrace()).toString().contains("PromiseTest.enhancingFillsTheStack"));
    }
}
