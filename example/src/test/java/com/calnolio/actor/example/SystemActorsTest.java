/*
 * Queries the stage's built-in actors through their proxies. The controller lists running actors
 * and reports memory, CPU and load figures. The objectbase registry is walked through a transient
 * People actor's roots, fields and collections by handle. The log query actor is searched by
 * source, record id and severity query for records a probe just wrote.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.IntObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.SizedIterator;
import com.calnolio.actor.objectbase.observer.api.data.StructuredIterableObjectbaseData;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.actor.systemactors.log.LogQueryApi;
import com.calnolio.actor.systemactors.stage.StageControllerApi;
import com.calnolio.actor.systemactors.stage.StageStatisticsApi;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.misc.Uuid;
import com.calnolio.log.SourceSystemID;
import com.calnolio.log.query.Query;
import com.calnolio.log.records.LogRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.calnolio.actor.example.Probes.STAGE;
import static com.calnolio.actor.example.Probes.inside;
import static com.calnolio.actor.example.Probes.result;
import static com.calnolio.actor.example.Probes.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 20, 21 and 22: the stage's controller, its objectbase actor registry and its log query actor.
 */
class SystemActorsTest {
    private static final StageControllerApi CONTROLLER = StageControllerApi.of(ActorAddress.of("controller"));

    @Test
    void theControllerKnowsTheRunningActorsAndTheStage() {
        Probes.start("controlled");
        // The set includes the probe just started and the controller itself.
        final RSet<ActorAddress> running = value(CONTROLLER.runningActors());
        assertTrue(running.contains(ActorAddress.of("probe", "controlled")));
        assertTrue(running.contains(ActorAddress.of("controller")));

        final StageStatisticsApi statistics = CONTROLLER.stageStatistics();
        final long free = value(statistics.freeMemory()).get();
        final long total = value(statistics.totalMemory()).get();
        // Memory figures must be ordered as free ≤ total ≤ max.
        assertTrue(free > 0 && free <= total && total <= value(statistics.maxMemory()));
        assertEquals(Runtime.getRuntime().availableProcessors(), value(statistics.cpuCores()));
        final double load = value(statistics.systemLoadAverage()).get();
        // Accepts any non-negative load, or -1 when none is available.
        assertTrue(load >= 0 || load == -1, "load " + load);
    }

    private static List<String> walk(final ObjectbaseActorRegistryApi registry, final StructuredIterableObjectbaseData data, final long handle,
                                     final int offset, final int limit) {
        // Fetches at most limit entries starting at offset, resolves each entry's promise in turn
        // and appends the size of the whole iterable after "@", so "@5" means five entries
        // regardless of the window.
        final SizedIterator<Promise<ObjectbaseDataPair>> iterator = value(data.iterator(registry, handle, offset, limit));
        final List<String> pairs = new ArrayList<>();
        while (iterator.hasNext()) {
            pairs.add(value(iterator.next()) + " @" + iterator.sizeOfIterable());
        }
        return pairs;
    }

    @Test
    void theRegistryWalksTheObjectbaseActors() {
        final ObjectbaseActorConfiguration configuration = ObjectbaseActorConfiguration.ofTransient("people-registry").done();
        value(STAGE.start(new People(configuration)));
        final ObjectbaseActorRegistryApi registry = CONTROLLER.objectBaseActorRegistry();
        final RList<ObjectbaseActorRegistryApi.ActorDetails> actors = value(registry.runningObjectbaseActors());
        ObjectbaseActorRegistryApi.ActorDetails people = null;
        for (final ObjectbaseActorRegistryApi.ActorDetails details : actors) {
            // Keeps the last details whose address matches the People actor's configured address.
            people = details.address().equals(configuration.actorAddress()) ? details : people;
        }
        assertEquals("people-registry", people.toString());
        final long handle = people.uniqueHandle();
        // A freshly started transient actor is at revision 1.
        assertEquals(1L, value(registry.getCurrentRevisionID(handle)));

        // Root index 1 is the object whose field 1 holds 36 and whose fields 2 to 4 hold
        // nicknames, scores and tags.
        final DefaultObjectbaseData ada = (DefaultObjectbaseData) value(registry.getRoots(handle)).get(1);
        assertEquals(new IntObjectbaseData(36), value(registry.getFieldData(handle, ada, 1)));
        final StructuredIterableObjectbaseData nicknames = (StructuredIterableObjectbaseData) value(registry.getFieldData(handle, ada, 2));
        // Offset 1 with limit 2 returns fields 1 and 2 of the five.
        assertEquals(List.of("\"age\" = 36  ( 0x24 ) @5", "\"nicknames\" = " + nicknames + " @5"), walk(registry, ada, handle, 1, 2));
        // Nicknames has two entries; starting at offset 1 leaves only index 1.
        assertEquals(List.of("1  ( 0x1 ) = \"Enchantress\" @2"), walk(registry, nicknames, handle, 1, 5));
        final StructuredIterableObjectbaseData scores = (StructuredIterableObjectbaseData) value(registry.getFieldData(handle, ada, 3));
        assertEquals(List.of("\"math\" = 10  ( 0xa ) @2", "\"poetry\" = 7  ( 0x7 ) @2"), walk(registry, scores, handle, 0, 5));
        final StructuredIterableObjectbaseData tags = (StructuredIterableObjectbaseData) value(registry.getFieldData(handle, ada, 4));
        assertEquals(List.of("0  ( 0x0 ) = \"analyst\" @1"), walk(registry, tags, handle, 0, 5));

        // -1 is no handle of a running objectbase actor.
        assertEquals(Failure.BasicReason.NOT_FOUND, result(registry.getCurrentRevisionID(-1)).failure().reason());
        value(STAGE.stop(configuration.actorAddress()));
    }

    @Test
    void theLogQueryActorFindsWhatTheActorsLogged() {
        final ProbeApi probe = Probes.start("logs");
        // log returns the id of the record it wrote.
        final Uuid logged = (Uuid) inside(probe, p -> Promise.of(p.log("find me"))).value();
        final Uuid flagged = (Uuid) inside(probe, p -> Promise.of(p.logAdminRecord(LogRecord.Severity.RED_FLAG, "needle", "in a haystack"))).value();
        final LogQueryApi logs = LogQueryApi.of(ActorAddress.of("logquery"));

        assertTrue(value(logs.findAll()).size() >= 2);
        // The developer source of the probe at probe/logs holds exactly the one record written
        // with log.
        final RList<LogRecord> developer = value(logs.findBySourceSystemID(SourceSystemID.of("developer:probe/logs")));
        assertEquals(1, developer.size());
        assertEquals("find me", developer.get(0).message());
        // An admin record's message joins message and details with ", details: ".
        assertEquals("needle, details: in a haystack", value(logs.findByLogRecordID(flagged)).message());
        assertEquals(logged, value(logs.findByLogRecordID(logged)).id());
        // An unknown id answers null rather than failing.
        assertNull(value(logs.findByLogRecordID(Uuid.random())));
        // The RED_FLAG record matches a query for YELLOW_FLAG and "needle", and it is the only
        // match.
        final RList<LogRecord> needles = value(logs.findByQuery(Query.of(LogRecord.Severity.YELLOW_FLAG, "needle")));
        assertEquals(1, needles.size());
        assertEquals(flagged, needles.get(0).id());
    }
}
