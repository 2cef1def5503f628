/*
 * Test helpers that start probe actors on the one shared STAGE and block the test thread on
 * promises. start waits until the actor is running and returns a proxy to its address. value
 * asserts success before unwrapping, while result and inside hand back the raw Result so tests can
 * inspect failures. record, anyRecord and eventually search the global log, which is written
 * asynchronously, so checks on it are polled until they hold or time out.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor_stage.Stage;
import com.calnolio.log.Log;
import com.calnolio.log.records.LogRecord;

import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts probes on the stage and waits for what they answer.
 */
final class Probes {
    static final Stage STAGE = Stage.provider();

    private Probes() {
    }

    static _ProbeApiProxy start(final String name) {
        final ActorAddress address = ActorAddress.of("probe", name);
        // Blocks until the start has been processed, so the proxy returned below addresses a
        // running actor.
        STAGE.waitFor(STAGE.start(new Probe(address))).value();
        return new _ProbeApiProxy(address);
    }

    static <T> T value(final Promise<T> promise) {
        final Result<T> result = STAGE.waitFor(promise);
        // The message supplier reads failure() only when the result failed; a result that is
        // neither succeeded nor failed reports just "failed: ".
        assertTrue(result.isSucceeded(), () -> "failed: " + (result.isFailed() ? result.failure().message() : ""));
        return result.value();
    }

    static <T> Result<T> result(final Promise<T> promise) {
        return STAGE.waitFor(promise);
    }

    /**
     * The cast is unchecked because run answers Promise<Object>, so callers pick T to match their
     * script's value, and a wrong choice only shows where the value is used.
     */
    @SuppressWarnings("unchecked")
    static <T> Result<T> inside(final ProbeApi probe, final Function<Probe, Promise<?>> script) {
        return (Result<T>) STAGE.waitFor(probe.run(script));
    }

    /**
     * Returns the first record whose id equals the given one, or empty while it has not been
     * logged yet, which is why callers wrap it in eventually.
     */
    static Optional<LogRecord> record(final Object id) {
        for (final LogRecord record : Log.records()) {
            if (record.id().equals(id)) {
                return Optional.of(record);
            }
        }
        return Optional.empty();
    }

    static boolean anyRecord(final Predicate<LogRecord> condition) {
        for (final LogRecord record : Log.records()) {
            if (condition.test(record)) {
                return true;
            }
        }
        return false;
    }

    static void eventually(final BooleanSupplier condition) throws InterruptedException {
        eventually(condition, 5000);
    }

    static void eventually(final BooleanSupplier condition, final int millis) throws InterruptedException {
        // Polls every 10 ms at most millis / 10 times and stops early once the condition holds;
        // the default 5000 allows 500 sleeps. Below 10 ms the loop never runs and only the final
        // check applies.
        for (int i = 0; i < millis / 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // A last check after the loop, so a condition that turns true during the final sleep still
        // passes.
        assertTrue(condition.getAsBoolean(), "not reached in time");
    }
}
