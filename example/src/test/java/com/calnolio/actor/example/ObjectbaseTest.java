package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.actor.objectbase.ObjectbaseStatisticsApi;
import com.calnolio.actor.objectbase.Transaction;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.actor.objectbase.observer.api.data.AbstractAddressableObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.IntObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.StringObjectbaseData;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.collection.solo.IOptional;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.time.LocalTime;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.Objectbase;
import com.calnolio.objectbase.ReadChannelOptions;
import com.calnolio.objectbase.TransactionDetails;
import com.calnolio.objectbase.WriteChannelOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.calnolio.actor.example.Probes.STAGE;
import static com.calnolio.actor.example.Probes.eventually;
import static com.calnolio.actor.example.Probes.result;
import static com.calnolio.actor.example.Probes.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 17, 18 and 19: objectbase actors, their statistics and their observer.
 */
class ObjectbaseTest {
    /**
     * Waits until the actor has started, then returns a proxy to the configuration's address.
     */
    private static People.Proxy start(final ObjectbaseActorConfiguration configuration) {
        value(STAGE.start(new People(configuration)));
        return new People.Proxy(configuration.actorAddress());
    }

    private static long files(final Path directory, final String prefix) throws Exception {
        // The try closes the directory stream. Files.list holds an open handle until it is closed.
        try (Stream<Path> files = Files.list(directory)) {
            return files.filter(file -> file.getFileName().toString().startsWith(prefix)).count();
        }
    }

    @Test
    void aTransientActorRunsItsOperationsInTransactions() {
        // AFTER_START is shared by every People actor in the JVM, so only the increase is checked.
        final int afterStarts = People.AFTER_START.get();
        final People.Proxy people = start(ObjectbaseActorConfiguration.ofTransient("people-transient").done());
        assertEquals(afterStarts + 1, People.AFTER_START.get());
        // Ada starts at 36, and each birthday adds one.
        assertEquals(36, value(people.age()));
        assertEquals(37, value(people.birthday()));
        assertEquals(38, value(people.run(p -> {
            Transaction.write(() -> p.person().haveBirthday()).run();
            return Promise.of(p.person().age());
        })));
        final ObjectbaseStatisticsApi statistics = ObjectbaseStatisticsApi.of(ActorAddress.of("people-transient"), "779,4891/4212");
        assertEquals(3L, value(statistics.currentRevisionId()), "after start, the birthday and the wrapped write");
        // A transient actor has no directory.
        assertEquals(IOptional.empty(), value(statistics.directoryPath()));

        // A publisher is refused in this actor. The refusal's log record is what the next test
        // waits for.
        assertTrue(result(people.run(p -> Promise.of(p.executeBackgroundJob(() -> new Numbers(1, 0))))).isFailed());
        value(STAGE.stop(ActorAddress.of("people-transient")));
    }

    @Test
    void transactionWrappersAndStreamsAreRefusedWhereTheyDoNotBelong() throws InterruptedException {
        // This relies on the record logged by the refused stream in
        // aTransientActorRunsItsOperationsInTransactions having been written in this JVM.
        eventually(() -> Probes.anyRecord(r -> r.message().contains("Reactive stream not allowed for this actor: " + People.class.getName())));
        final ProbeApi probe = Probes.start("transactions");
        // Inside an actor that is not an objectbase actor, a transaction fails the call and logs
        // the "outside the context" message.
        assertTrue(Probes.inside(probe, p -> {
            Transaction.read(() -> { }).run();
            return Promise.okVoid();
        }).isFailed());
        eventually(() -> Probes.anyRecord(r -> r.message().contains("called outside the context of an objectbase actor")));
        // Outside any actor, the wrapped write throws as soon as it is called.
        assertThrows(IllegalStateException.class, () -> Transaction.write((Integer x) -> { }).accept(1));
    }

    @Test
    void aFileBasedActorHasItsRootsBackAfterARestart(@TempDir final Path directory) throws Exception {
        final ObjectbaseActorConfiguration configuration = ObjectbaseActorConfiguration.ofFileBased("people-file", DirectoryPath.of(directory))
            .numberOfFileGenerations(3).done();
        People.Proxy people = start(configuration);
        value(people.birthday());
        value(people.birthday());
        assertEquals(39, value(people.birthday()));
        value(STAGE.stop(configuration.actorAddress()));
        assertEquals(3, files(directory, "commit-"), "the newest generations are kept");

        people = start(configuration);
        assertEquals(40, value(people.age()), "the birthday before the stop was committed too");
        value(STAGE.stop(configuration.actorAddress()));

        // A single generation is rejected as soon as it is set.
        assertThrows(IllegalArgumentException.class, () -> ObjectbaseActorConfiguration.ofFileBased("x", DirectoryPath.of(directory)).numberOfFileGenerations(1));
    }

    @Test
    void aCorruptCommitFailsTheStartUnlessIgnored(@TempDir final Path directory) throws Exception {
        // Three arbitrary bytes under a commit name make the strict start fail. The lenient start
        // reports that file name and begins with Ada at 36.
        Files.write(directory.resolve("commit-7"), new byte[] {1, 2, 3});
        final ObjectbaseActorConfiguration strict = ObjectbaseActorConfiguration.ofFileBased("people-corrupt", DirectoryPath.of(directory)).done();
        assertTrue(result(STAGE.start(new People(strict))).isFailed());

        final List<String> corrupt = new java.util.concurrent.CopyOnWriteArrayList<>();
        final ObjectbaseActorConfiguration lenient = ObjectbaseActorConfiguration.ofFileBased("people-corrupt", DirectoryPath.of(directory))
            .ignoreCorruptDatabaseFile(event -> corrupt.add(event.file().toPath().getFileName().toString())).done();
        assertEquals(36, value(start(lenient).age()));
        assertEquals(List.of("commit-7"), corrupt);
        value(STAGE.stop(lenient.actorAddress()));
    }

    @Test
    void aSnapshotStartsAnotherActor(@TempDir final Path directory) throws Exception {
        final People.Proxy people = start(ObjectbaseActorConfiguration.ofTransient("people-snapshot").done());
        // The snapshot is taken after one birthday, so the copy started at another address must
        // answer 37.
        value(people.birthday());
        final ByteArrayOutputStream snapshot = new ByteArrayOutputStream();
        value(people.run(p -> {
            try {
                // createSnapshot throws a checked exception, which the lambda cannot pass on, so
                // it is wrapped.
                p.createSnapshot(WParticleTunnel.of(snapshot));
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
            return Promise.okVoid();
        }));
        value(STAGE.stop(ActorAddress.of("people-snapshot")));

        final ObjectbaseActorConfiguration copy = ObjectbaseActorConfiguration.ofFileBased("people-copy", DirectoryPath.of(directory))
            .snapshotTunnel(RParticleTunnel.of(new ByteArrayInputStream(snapshot.toByteArray()))).done();
        assertEquals(37, value(start(copy).age()));
        value(STAGE.stop(copy.actorAddress()));
    }

    @Test
    void aPreLoadedObjectbaseIsReadOnly() {
        // Root 1 holds Ada. A preloaded objectbase answers reads but refuses writes with CONFLICT.
        final IMap<Integer, BeamableObject> roots = IMapBuilder.<Integer, BeamableObject>of().force(1, People.ada()).build();
        final ObjectbaseActorConfiguration configuration = ObjectbaseActorConfiguration.ofPreLoaded("people-preloaded", Objectbase.ofRoots(roots))
            .withActorAddress(ActorAddress.of("people", "preloaded")).done();
        final People.Proxy people = start(configuration);
        assertEquals(36, value(people.age()));
        assertEquals(Failure.BasicReason.CONFLICT, result(people.birthday()).failure().reason());
        value(STAGE.stop(configuration.actorAddress()));
    }

    @Test
    void fixedBackupTimesWriteABackup(@TempDir final Path directory) throws Exception {
        // The backup time is two seconds ahead, cut to whole seconds. Up to 8000 ms are allowed
        // for the one backup file to appear.
        final java.time.LocalTime soon = java.time.LocalTime.now().plusSeconds(2);
        final ObjectbaseActorConfiguration configuration = ObjectbaseActorConfiguration.ofFileBased("people-backup", DirectoryPath.of(directory))
            .withFixedBackupTime(LocalTime.of(soon.getHour(), soon.getMinute(), soon.getSecond())).done();
        start(configuration);
        eventually(() -> {
            try {
                return files(directory, "backup-") == 1;
            } catch (final Exception e) {
                return false;
            }
        }, 8000);
        value(STAGE.stop(configuration.actorAddress()));

        // The empty factory only serves as an identity to compare. The read lookup returns it for
        // any name. These last configurations are only built, never started.
        final CryptoFactory crypto = new CryptoFactory() { };
        final ObjectbaseActorConfiguration encrypted = ObjectbaseActorConfiguration.ofFileBased("people-crypto", DirectoryPath.of(directory))
            .withCryptoFactory(crypto).numberOfFileGenerations(4).ignoreCorruptDatabaseFile().done();
        assertSame(crypto, encrypted.writeChannelOptions().cryptoFactory());
        assertSame(crypto, encrypted.readChannelOptions().cryptoFactoryLookup().apply("any"));
        assertEquals(4, encrypted.createOptions().numberOfFileGenerations());
        final ReadChannelOptions read = ReadChannelOptions.of();
        final WriteChannelOptions write = WriteChannelOptions.of();
        final ObjectbaseActorConfiguration channels = ObjectbaseActorConfiguration.ofFileBased("people-channels", DirectoryPath.of(directory))
            .readChannelOptions(read).withWriteChannelOptions(write).numberOfFileGenerations(5).done();
        assertSame(read, channels.createOptions().readChannelOptions());
        assertSame(write, channels.createOptions().writeChannelOptions());
    }

    @Test
    void theStatisticsAnswerFromTheObjectbase(@TempDir final Path directory) throws Exception {
        final ObjectbaseActorConfiguration configuration = ObjectbaseActorConfiguration.ofFileBased("people-statistics", DirectoryPath.of(directory)).done();
        // The start time is compared with a 1000 ms allowance.
        final long startedBefore = System.currentTimeMillis();
        final People.Proxy people = start(configuration);
        value(people.birthday());
        final ObjectbaseStatisticsApi statistics = ObjectbaseStatisticsApi.of(configuration.actorAddress(), "779,4891/4212");
        // Revision 2 comes from the start plus one birthday.
        assertEquals(2L, value(statistics.currentRevisionId()));
        assertEquals(2, value(statistics.revisionStackSize()));
        assertTrue(value(statistics.averageRevisionStackSize()) >= 1.0);
        assertEquals(0, value(statistics.concurrentReadTransactions()));
        assertTrue(value(statistics.averageConcurrentReadTransactions()) >= 0);
        assertTrue(value(statistics.transactionRuntime()) >= 0);
        assertTrue(value(statistics.averageTransactionRuntime()) >= 0);
        assertEquals(0, value(statistics.runningTransactions()).size());
        final RList<TransactionDetails> pending = value(statistics.pendingTransactions());
        assertEquals(0, pending.size());
        assertTrue(value(statistics.startTimeInEpochMillis()) >= startedBefore - 1000);
        assertEquals(IOptional.of(DirectoryPath.of(directory)), value(statistics.directoryPath()));
        assertTrue(value(statistics.calculateBeamedSize()) > 0);

        // These solos keep updating after being fetched. The 5 ms sleep makes the next update's
        // timestamp strictly greater.
        final RLong lastUpdate = value(statistics.lastUpdateTimeInEpochMillis());
        final RLong lastTransaction = value(statistics.lastTransactionTimeInEpochMillis());
        final long updatedBefore = lastUpdate.get();
        Thread.sleep(5);
        value(people.birthday());
        eventually(() -> lastUpdate.get() > updatedBefore && lastTransaction.get() >= lastUpdate.get());

        final AtomicReference<PendingPromise<Void>> held = new AtomicReference<>();
        // The write stays running until the held promise completes. The two birthdays below queue
        // behind it as pending writes.
        value(people.run(p -> {
            held.set(Promise.pending());
            Transaction.write(() -> held.get()).run();
            return Promise.okVoid();
        }));
        final Promise<Integer> waiting = people.birthday();
        final Promise<Integer> next = people.birthday();
        eventually(() -> value(statistics.pendingTransactions()).size() == 2);
        assertTrue(value(statistics.pendingTransactions()).get(0).isWrite());
        assertEquals(1, value(statistics.runningTransactions()).size());
        // Ada is 38 here because the two birthdays are still waiting.
        assertEquals(38, value(people.age()), "a read does not wait");
        // This reaches the actor while the writes wait, so the actor itself is not blocked.
        // Completing the held promise lets the queued writes run.
        value(people.run(p -> {
            held.get().ok(null);
            return Promise.okVoid();
        }));
        // Once released, the queued writes run in the order they were asked: 39, then 40.
        assertEquals(39, value(waiting), "in the order asked");
        assertEquals(40, value(next));
        assertEquals(0, value(statistics.pendingTransactions()).size());
        value(STAGE.stop(configuration.actorAddress()));

        start(configuration);
        assertEquals((double) value(statistics.revisionStackSize()), value(statistics.averageRevisionStackSize()), "after a restart");
        value(STAGE.stop(configuration.actorAddress()));
    }

    @Test
    void theObserverDescribesRootsFieldsAndPages() {
        final People.Proxy people = start(ObjectbaseActorConfiguration.ofTransient("people-observed").done());
        final ObjectbaseObserverApi observer = ObjectbaseObserverApi.of(ActorAddress.of("people-observed"), "779,4891/4711");
        final IMap<Integer, AbstractAddressableObjectbaseData> roots = value(observer.getRoots());
        final DefaultObjectbaseData ada = (DefaultObjectbaseData) roots.get(1);
        assertTrue(ada.toString().startsWith(Person.class.getName() + "<$oid "), ada.toString());
        assertEquals(ada.genericObjectNumber + ":" + ada, ada.toUniqueDisplayString());
        // Revision 1 means only the start has written so far.
        assertEquals(1L, value(observer.getCurrentRevisionID()));

        // Field indexes follow the Person constructor: 0 name, 1 age, 2 nicknames, 3 scores, 4
        // tags. Index 9 fails with BAD_REQUEST.
        final StringObjectbaseData name = (StringObjectbaseData) value(observer.getFieldData(ada, 0));
        assertEquals("\"Ada\"", name.toDisplayString());
        assertEquals(new IntObjectbaseData(36), value(observer.getFieldData(ada, 1)));
        assertEquals(Failure.BasicReason.BAD_REQUEST, result(observer.getFieldData(ada, 9)).failure().reason());

        final ListObjectbaseData nicknames = (ListObjectbaseData) value(observer.getFieldData(ada, 2));
        assertTrue(nicknames.toString().startsWith("list<$oid "));
        // The page starting at 1 holds only the second nickname, while sizeOfIterable still counts
        // both.
        final PartialList<ObjectbaseData> page = value(observer.getListData(nicknames, 1, 5));
        assertEquals(2, page.sizeOfIterable);
        assertEquals(List.of("\"Enchantress\""), List.of(page.listSegment.get(0).toDisplayString()));

        final MapObjectbaseData scores = (MapObjectbaseData) value(observer.getFieldData(ada, 3));
        final PartialList<ObjectbaseDataPair> entries = value(observer.getMapData(scores, 0, 10));
        // The entry at position 1 is poetry = 7, and its text form adds the hex value.
        assertEquals("\"poetry\" = 7  ( 0x7 )", entries.listSegment.get(1).toString());
        assertEquals(1, entries.listSegment.get(1).preferredPosition());

        final SetObjectbaseData<?> tags = (SetObjectbaseData<?>) value(observer.getFieldData(ada, 4));
        final PartialList<ObjectbaseData> tagPage = value(observer.getSetData(tags, 0, 10));
        assertEquals(1, tagPage.sizeOfIterable);
        assertInstanceOf(StringObjectbaseData.class, tagPage.listSegment.get(0));
        value(STAGE.stop(ActorAddress.of("people-observed")));
    }
}
