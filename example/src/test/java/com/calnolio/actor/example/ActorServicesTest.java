/*
 * Tests of an actor's scheduling, background jobs, logging and avatars, run against one probe
 * actor started once for the whole class. Most checks hand Probes.inside a lambda that receives
 * the probe actor as p and returns a promise, and the test then reads that promise's value or
 * failure. The Probe actor keeps state between calls, such as its current avatar, so every test
 * here shares it. The avatar checks at the end also need no actor, and call Avatar's builders
 * directly.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.ErrorReason;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.timer.TimerId;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.Uuid;
import com.calnolio.log.records.LogRecord;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.calnolio.actor.example.Probes.inside;
import static com.calnolio.actor.example.Probes.record;
import static com.calnolio.actor.example.Probes.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 9, 10 and 11: scheduling, logging and avatars of an actor.
 */
class ActorServicesTest {
    /**
     * A typed avatar property holding a Uuid, built with Uuid's own BEAM_INFO so that it can be
     * written and read.
     */
    private static final Avatar.Property<Uuid> SESSION = Avatar.property(Uuid.BEAM_INFO, "session");

    private static ProbeApi probe;

    @BeforeAll
    static void startProbe() {
        // The name given here turns up in log sources: developer records of this actor read
        // "developer:probe/services".
        probe = Probes.start("services");
    }

    @Test
    void tasksRunLaterOnTheActor() {
        // The posted runnable runs only after the current code returns, because "task" is appended
        // first and the result is "task, then posted"; had postRunnable run inline, done would
        // hold ", then posted" alone.
        assertEquals("task, then posted", inside(probe, p -> {
            final PendingPromise<String> done = Promise.pending();
            final StringBuilder order = new StringBuilder();
            p.postRunnable(() -> done.ok(order.append(", then posted").toString()));
            order.append("task");
            return done;
        }).value());

        assertEquals(3, inside(probe, p -> {
            final PendingPromise<Integer> done = Promise.pending();
            final AtomicInteger ticks = new AtomicInteger();
            // The tick lambda needs the timer id that schedulePeriodicTask returns only after the
            // lambda exists, so the id is handed over through this reference.
            final AtomicReference<TimerId> periodic = new AtomicReference<>();
            periodic.set(p.schedulePeriodicTask(5, () -> {
                // On the third tick the timer is aborted and, 30 ms later, done receives the
                // count; with a 5 ms period, a timer still running would add about six ticks and
                // the value would no longer be 3.
                if (ticks.incrementAndGet() == 3) {
                    p.abortScheduledTask(periodic.get());
                    p.runAfter(30, () -> done.ok(ticks.get()));
                }
            }));
            return done;
        }).value());

        // The aborted 10 ms task must never fire, or done would get "first" before the 30 ms task
        // could complete it with "second".
        assertEquals("second", inside(probe, p -> {
            final PendingPromise<String> done = Promise.pending();
            final TimerId aborted = p.runAfter(10, () -> done.ok("first"));
            p.abortScheduledTask(aborted);
            p.runAfter(30, () -> done.ok("second"));
            return done;
        }).value());
    }

    @Test
    void backgroundJobsAnswerOnTheActor() {
        // Name of the thread the actor's own code runs on, kept to compare against below.
        final String actorThread = (String) inside(probe, p -> Promise.of(Thread.currentThread().getName())).value();
        // The job returns its own thread name and thenMap appends the name of the thread running
        // the continuation, giving a string such as "job|actor" that is split on the bar below.
        final String jobThread = (String) inside(probe, p -> p.executeBackgroundJob(() -> Thread.currentThread().getName())
            .thenMap(name -> name + "|" + Thread.currentThread().getName())).value();
        // The job ran off the actor's thread, while its continuation came back onto it.
        assertNotEquals(actorThread, jobThread.split("\\|")[0]);
        assertEquals(actorThread, jobThread.split("\\|")[1]);

        // The cast picks the Callable form, whose call may throw the checked IOException that a
        // Runnable could not.
        final Failure failure = inside(probe, p -> p.executeBackgroundJob((Callable<Object>) () -> {
            throw new IOException("disk gone");
        })).failure();
        // A job that throws ends in an ErrorReason whose errorLogUuid locates a log record
        // carrying the exception's message.
        final ErrorReason reason = assertInstanceOf(ErrorReason.class, failure.reason());
        assertTrue(record(reason.errorLogUuid()).orElseThrow().message().contains("disk gone"));
    }

    @Test
    void logsKeepWhatTheActorLogged() {
        // Each log call returns the id of its record; the six ids are kept in call order, so index
        // 0 is the developer text and index 5 the bug.
        final IList<?> ids = (IList<?>) inside(probe, p -> Promise.of(IList.of(p.log("to developers"), p.log(() -> "supplied"),
            p.logAdminRecord(LogRecord.Severity.RED_FLAG, "red", "r"), p.logAdminRecord(LogRecord.Severity.YELLOW_FLAG, "yellow", "y"),
            p.logAdminRecord(LogRecord.Severity.GREEN_FLAG, "green", "g"), p.logBug(new IllegalStateException("a bug"))))).value();
        final LogRecord developer = record(ids.get(0)).orElseThrow();
        assertEquals("to developers", developer.message());
        assertEquals("developer:probe/services", developer.sourceSystemID().toString());
        assertEquals("supplied", record(ids.get(1)).orElseThrow().message());
        final LogRecord red = record(ids.get(2)).orElseThrow();
        // An admin record joins text and details as "text, details: details".
        assertEquals("red, details: r", red.message());
        assertEquals(LogRecord.Severity.RED_FLAG, red.severity());
        assertEquals("probe/services", red.sourceSystemID().toString());
        assertEquals(LogRecord.Severity.YELLOW_FLAG, record(ids.get(3)).orElseThrow().severity());
        assertEquals(LogRecord.Severity.GREEN_FLAG, record(ids.get(4)).orElseThrow().severity());
        final LogRecord bug = record(ids.get(5)).orElseThrow();
        // A logged bug is recorded at RED_FLAG severity, with the exception's text in its message.
        assertEquals(LogRecord.Severity.RED_FLAG, bug.severity());
        assertTrue(bug.message().contains("a bug"));
    }

    @Test
    void avatarsHoldTheirProperties() {
        final Uuid session = Uuid.random();
        // The builder keeps the property, while an avatar made by Avatar.of with the same id has
        // none.
        final Avatar alice = Avatar.builder("alice").set(SESSION, session).build();
        assertTrue(alice.has(SESSION));
        assertEquals(session, alice.get(SESSION));
        assertFalse(Avatar.of("alice").has(SESSION));
        // A copy with a different session keeps the id yet is not equal, so avatar equality takes
        // properties into account; an unchanged copy is equal.
        final Avatar copy = alice.createCopyBuilder().set(SESSION, Uuid.random()).build();
        assertEquals("alice", copy.avatarId());
        assertNotEquals(alice, copy);
        assertEquals(alice, alice.createCopyBuilder().build());
    }

    @Test
    void theCurrentAvatarTravelsWithPromisesAndCalls() {
        // The continuation registered by thenMap sees the avatar that was current when it was
        // registered, not the one set before pending completes, so both halves hold the first id.
        assertEquals("alice alice", inside(probe, p -> {
            p.setAvatar(Avatar.of("alice"));
            final String current = p.getCurrentAvatar().avatarId();
            final PendingPromise<String> pending = Promise.pending();
            final Promise<String> handled = pending.thenMap(x -> current + " " + p.getCurrentAvatar().avatarId());
            p.setAvatar(Avatar.of("bob"));
            pending.ok("go");
            return handled;
        }).value());

        // A call from inside the actor to its own proxy carries the caller's current avatar to the
        // receiving side.
        assertEquals("carol", inside(probe, p -> {
            p.setAvatar(Avatar.of("carol"));
            return ProbeApi.of(p.actorAddress()).avatarId();
        }).value());
        // Probe.avatarId turns a missing avatar into the empty string.
        assertEquals("", value(probe.avatarId()), "a call from outside any actor carries no avatar");
        // Clearing the avatar leaves getCurrentAvatar returning null on the next call.
        inside(probe, p -> {
            p.setAvatar(null);
            return Promise.okVoid();
        });
        assertNull(inside(probe, p -> Promise.of(p.getCurrentAvatar())).value());
    }
}
