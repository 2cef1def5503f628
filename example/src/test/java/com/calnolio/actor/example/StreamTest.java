/*
 * Exercises streams: publishers composed with filter, limit and a hand-written transformer inside
 * an actor, and background jobs whose items still arrive on the actor thread. It also covers an
 * SQL publisher over an in-memory H2 table, byte-exact binary copies between files, streams and
 * actors, and downstream and upstream streams between two probe actors. Items are collected into
 * lists and compared as strings, and a failure raised mid-stream must reach the collector with its
 * "failed at n" message.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.ErrorReason;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.actor.async.streams.Transformer;
import com.calnolio.actor.async.streams.binary.BinaryDownloader;
import com.calnolio.actor.async.streams.binary.BinaryUploader;
import com.calnolio.actor.async.streams.sql.SQLPublisher;
import com.calnolio.actor.interfaces.Logger;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.file.FilePath;
import com.calnolio.log.records.LogRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.calnolio.actor.example.Probes.anyRecord;
import static com.calnolio.actor.example.Probes.inside;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 13 to 16: streams in an actor, from SQL, of bytes, and across actors.
 */
class StreamTest {
    /**
     * Same address that Probes.start gives "stream-server", so the client and other actors can
     * build proxies to it.
     */
    private static final ActorAddress SERVER = ActorAddress.of("probe", "stream-server");
    private static ProbeApi server;
    private static ProbeApi client;

    @BeforeAll
    static void startProbes() {
        server = Probes.start("stream-server");
        // Separate server and client actors, so streamsCrossActors really crosses actor
        // boundaries.
        client = Probes.start("stream-client");
    }

    /**
     * Doubles each item.
     */
    private static final class Doubler implements Transformer<Integer, Integer> {
        /**
         * handleSubscribe and collect may come in either order; whichever of them arrives second
         * finds the other side set and hands this transformer to the downstream as its
         * subscription.
         */
        private Publisher<Integer> upstream;
        private Subscriber<Integer> downstream;

        @Override
        public void handleSubscribe(final Publisher<Integer> upStream) {
            upstream = upStream;
            if (downstream != null) {
                downstream.handleSubscribe(this);
            }
        }

        @Override
        public void collect(final Subscriber<Integer> subscriber) {
            downstream = subscriber;
            if (upstream != null) {
                subscriber.handleSubscribe(this);
            }
        }

        @Override
        public void handleNext(@NotNull final Integer next) {
            // One item in gives one item out, so demand in request and cancel pass upstream
            // unchanged; for example 3 becomes 6.
            downstream.handleNext(next * 2);
        }

        @Override
        public void complete() {
            downstream.complete();
        }

        @Override
        public void failure(final Failure failure) {
            downstream.failure(failure);
        }

        @Override
        public void request(final int count) {
            upstream.request(count);
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }
    }

    private static Promise<String> collected(final Publisher<Integer> publisher) {
        final List<Integer> items = new ArrayList<>();
        // The list is filled by the consumer and read only when collect's promise completes, so
        // the string holds every delivered item.
        return publisher.collect((Consumer<Integer>) items::add).thenMap(done -> items.toString());
    }

    @Test
    void publishersInAnActor() {
        // Numbers(10, 0) yields 1 to 10; the filter keeps 2, 4, 6, 8, 10 and limit stops after
        // three.
        assertEquals("[2, 4, 6]", inside(server, p -> collected(new Numbers(10, 0).filter(x -> x % 2 == 0).limit(3))).value());
        assertEquals("[2, 4, 6]", inside(server, p -> collected(new Numbers(3, 0).transform(new Doubler()))).value());
        // Numbers(3, 2) fails at item 2, and the collector's promise fails with that message.
        final Failure failure = inside(server, p -> collected(new Numbers(3, 2))).failure();
        assertEquals("failed at 2", failure.message());
        // A one-element array so the lambda can count; all 200,000 items must be delivered and the
        // stream must still complete successfully.
        final int[] count = {0};
        assertTrue(inside(server, p -> new Numbers(200_000, 0).collect((Consumer<Integer>) x -> count[0]++)).isSucceeded());
        assertEquals(200_000, count[0]);
    }

    @Test
    void backgroundJobsPublishToTheActor() {
        assertEquals("[1, 2, 3] on the actor", inside(server, p -> {
            final String actorThread = Thread.currentThread().getName();
            final List<String> threads = new ArrayList<>();
            // The filter always returns true (List.add), so it keeps every item while recording
            // the thread that delivered it.
            return collected(p.executeBackgroundJob(() -> new Numbers(3, 0)).filter(x -> threads.add(Thread.currentThread().getName())))
                .thenMap(items -> items + (threads.stream().allMatch(actorThread::equals) ? " on the actor" : " elsewhere " + threads));
        }).value());
        // A failing stream from a background job fails the collector with CONFLICT.
        assertEquals(Failure.BasicReason.CONFLICT, inside(server, p -> collected(p.executeBackgroundJob(() -> new Numbers(3, 2)))).failure().reason());
    }

    /**
     * Publishes the names of the rows.
     */
    private static final class Names extends SQLPublisher<String> {
        Names(final Logger logger, final PreparedStatement statement) {
            // Runnable::run runs each task directly on the thread that submits it.
            super(Runnable::run, logger, statement);
        }

        @Override
        protected String getRowObject(final ResultSet resultSet) throws SQLException {
            return resultSet.getString("name");
        }
    }

    @Test
    void aSqlPublisherStreamsTheRows() throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:streams")) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("create table fruit (name varchar(20), price int)");
                statement.execute("insert into fruit values ('apple', 3), ('cherry', 9), ('banana', 2), ('date', 4)");
            }
            // price < 5 keeps apple (3), banana (2) and date (4) and drops cherry (9); order by
            // name fixes their order.
            final PreparedStatement cheap = connection.prepareStatement("select name from fruit where price < ? order by name");
            cheap.setInt(1, 5);
            assertEquals("[apple, banana, date]", inside(server, p -> {
                final List<String> names = new ArrayList<>();
                // The publisher is built in a background job, with the probe passed as its Logger.
                return p.executeBackgroundJob(() -> new Names(p, cheap)).collect((Consumer<String>) names::add).thenMap(done -> names.toString());
            }).value());
        }
    }

    @Test
    void binaryStreamsCopyByteForByte(@TempDir final Path directory) throws Exception {
        final byte[] content = new byte[50_000];
        // Fixed seed 7 makes the content the same on every run.
        new Random(7).nextBytes(content);
        final Path source = Files.write(directory.resolve("source.bin"), content);
        final Path copy = directory.resolve("copy.bin");
        assertTrue(inside(server, p -> BinaryDownloader.downloadFile(FilePath.of(copy), BinaryUploader.uploadFile(FilePath.of(source)))).isSucceeded());
        assertArrayEquals(content, Files.readAllBytes(copy));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(inside(server, p -> BinaryDownloader.download(() -> WByteTunnel.of(out),
            BinaryUploader.upload(() -> RByteTunnel.of(new ByteArrayInputStream(content))))).isSucceeded());
        assertArrayEquals(content, out.toByteArray());
        // An empty source must still finish successfully.
        assertTrue(inside(server, p -> BinaryDownloader.download(() -> WByteTunnel.of(OutputStream.nullOutputStream()),
            BinaryUploader.upload(() -> RByteTunnel.of(new ByteArrayInputStream(new byte[0]))))).isSucceeded());
        final List<Integer> depths = new ArrayList<>();
        // Only writes of a whole chunk record the stack depth at which that chunk arrives.
        final OutputStream sink = new OutputStream() {
            @Override
            public void write(final int b) {
            }

            @Override
            public void write(final byte[] chunk) {
                depths.add(Thread.currentThread().getStackTrace().length);
            }
        };
        assertTrue(inside(server, p -> BinaryDownloader.download(() -> WByteTunnel.of(sink), BinaryUploader.uploadFile(FilePath.of(source)))).isSucceeded());
        // Equal depth for the first and last chunk shows the stack does not grow as chunks are
        // delivered.
        assertEquals(depths.get(0), depths.get(depths.size() - 1), "the stack grows with each chunk");

        // A missing source file fails the copy with an ErrorReason.
        final Failure missing = inside(server, p -> BinaryDownloader.downloadFile(FilePath.of(copy),
            BinaryUploader.uploadFile(FilePath.of(directory.resolve("missing.bin"))))).failure();
        assertInstanceOf(ErrorReason.class, missing.reason());

        final ProbeApi uploader = Probes.start("binary-uploader");
        Probes.start("binary-downloader");
        final Path across = directory.resolve("across.bin");
        // The uploader actor streams the file into the downloader actor's download upstream, which
        // writes it at the path.
        assertTrue(inside(uploader, u -> ProbeApi.of(ActorAddress.of("probe", "binary-downloader")).download(across.toString(),
            BinaryUploader.uploadFile(FilePath.of(source)))).isSucceeded());
        assertArrayEquals(content, Files.readAllBytes(across));
        // Directory "none" does not exist, so the target file cannot be opened and the download
        // fails.
        final Failure unopenable = inside(uploader, u -> BinaryDownloader.downloadFile(FilePath.of(directory.resolve("none").resolve("copy.bin")),
            BinaryUploader.uploadFile(FilePath.of(source)))).failure();
        assertInstanceOf(ErrorReason.class, unopenable.reason());
        // the requests that the downloader sent are run before this call
        inside(uploader, u -> Promise.okVoid());
        // Neither transfer may leave a RED_FLAG log record that mentions the binary actors.
        assertFalse(anyRecord(r -> r.severity() == LogRecord.Severity.RED_FLAG && r.message().contains("binary-")));
    }

    @Test
    void streamsCrossActors() {
        // numbers is a downstream served by the server actor and collected by the client.
        assertEquals("[1, 2, 3, 4, 5]", inside(client, c -> collected(ProbeApi.of(SERVER).numbers(5, 0))).value());
        final Failure failure = inside(client, c -> collected(ProbeApi.of(SERVER).numbers(5, 3))).failure();
        assertEquals(Failure.BasicReason.CONFLICT, failure.reason());
        assertEquals("failed at 3", failure.message());
        // No actor runs at this address, so the stream fails with NOT_FOUND.
        assertEquals(Failure.BasicReason.NOT_FOUND, inside(client, c -> collected(ProbeApi.of(c.actorAddress().actorAddressOf("none")).numbers(1, 0))).failure().reason());

        assertTrue(inside(client, c -> ProbeApi.of(SERVER).collect(new Numbers(4, 0))).isSucceeded());
        // received on the server keeps growing across collect calls.
        assertEquals("[1, 2, 3, 4]", inside(server, s -> Promise.of(s.received.toString())).value());
        assertEquals("failed at 2", inside(client, c -> ProbeApi.of(SERVER).collect(new Numbers(4, 2))).failure().message());
        // The failing upload delivered 1 before failing at 2; it is appended after the earlier 1
        // to 4, so only items before the failure reach the server.
        assertEquals("[1, 2, 3, 4, 1]", inside(server, s -> Promise.of(s.received.toString())).value());
    }
}
