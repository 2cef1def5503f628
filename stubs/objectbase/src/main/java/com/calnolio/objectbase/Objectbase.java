// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.WLong;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.Scotty;
import com.calnolio.base.scotty.underthehood.StreamValueReader;
import com.calnolio.base.scotty.underthehood.StreamValueWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * A plain stand-in for the object database, not an engine: the roots are held in memory; a committed write
 * raises the revision and, for a file-based objectbase, writes all roots to a new file of its directory,
 * keeping the newest {@link ObjectbaseOptions#numberOfFileGenerations()} files.
 */
public final class Objectbase {
    private static final String COMMIT_PREFIX = "commit-";

    private final Map<Integer, BeamableObject> roots;
    @Nullable
    private final DirectoryPath directory;
    private final ObjectbaseOptions options;
    private final long startTime = System.currentTimeMillis();
    private final List<TransactionDetails> running = new ArrayList<>();
    private final List<TransactionDetails> pending = new ArrayList<>();
    private final WLong lastTransactionTime = WLong.of(0L);
    private final WLong lastUpdateTime = WLong.of(0L);
    private long revision;
    private long transactions;
    private long runtimeSum;
    private long lastRuntime;
    private long concurrentReadSum;
    private long revisionStackSum;
    private long commits;

    private Objectbase(final Map<Integer, BeamableObject> roots, final long revision, @Nullable final DirectoryPath directory,
                       final ObjectbaseOptions options) {
        this.roots = roots;
        this.revision = revision;
        this.directory = directory;
        this.options = options;
    }

    /**
     * An objectbase held in memory only.
     */
    public static Objectbase ofRoots(final RMap<Integer, BeamableObject> roots) {
        return new Objectbase(toMap(roots), 0, null, ObjectbaseOptions.of());
    }

    /**
     * Reads an objectbase from a snapshot.
     */
    public static Objectbase read(final RParticleTunnel snapshot, @Nullable final DirectoryPath directory, final ObjectbaseOptions options)
        throws ObjectbaseException {
        try (snapshot) {
            final Objectbase objectbase = new Objectbase(new LinkedHashMap<>(), 0, directory, options);
            objectbase.readRoots(snapshot.reader());
            return objectbase;
        } catch (final IOException e) {
            throw new ObjectbaseException("Cannot read the snapshot", e);
        }
    }

    /**
     * Opens the objectbase of the directory from its newest commit file, or with the initial roots if it has none.
     * A file that cannot be read goes to the corrupt-commit listener of the options, if there is one; else it fails.
     */
    public static Objectbase open(final DirectoryPath directory, final ObjectbaseOptions options,
                                  final Supplier<RMap<Integer, BeamableObject>> initialRoots) throws ObjectbaseException {
        final Objectbase objectbase = new Objectbase(new LinkedHashMap<>(), 0, directory, options);
        try {
            Files.createDirectories(directory.toPath());
            for (final Path file : commitFiles(directory)) {
                try (InputStream in = Files.newInputStream(file)) {
                    objectbase.readRoots(new StreamValueReader(in));
                    return objectbase;
                } catch (final IOException | RuntimeException e) {
                    final DatabaseReadChannel.CorruptCommitEventListener listener = options.readChannelOptions().corruptCommitListener();
                    if (listener == null) {
                        throw new ObjectbaseException("Corrupt commit " + file, e);
                    }
                    objectbase.roots.clear();
                    listener.corruptCommit(new DatabaseReadChannel.CorruptCommitEvent(FilePath.of(file)));
                }
            }
        } catch (final IOException e) {
            throw new ObjectbaseException("Cannot open " + directory, e);
        }
        objectbase.roots.putAll(toMap(initialRoots.get()));
        return objectbase;
    }

    @SuppressWarnings("unchecked")
    public <T extends BeamableObject> T root(final int no) {
        return (T) roots.get(no);
    }

    public IMap<Integer, BeamableObject> roots() {
        final IMapBuilder<Integer, BeamableObject> builder = IMapBuilder.of();
        roots.forEach(builder::force);
        return builder.build();
    }

    /**
     * Begins a transaction; a write asked for while another write runs or waits is pending instead, until
     * {@link #beginPending} begins it.
     */
    public synchronized TransactionDetails begin(final boolean write) {
        final TransactionDetails details = new TransactionDetails(++transactions, write, System.currentTimeMillis());
        if (write) {
            pending.add(details);
            beginPending();
        } else {
            start(details);
        }
        return details;
    }

    /**
     * Begins the oldest pending write, unless a write runs.
     *
     * @return the write that began, or null
     */
    @Nullable
    public synchronized TransactionDetails beginPending() {
        if (pending.isEmpty() || running.stream().anyMatch(TransactionDetails::isWrite)) {
            return null;
        }
        final TransactionDetails details = pending.remove(0);
        start(details);
        return details;
    }

    public synchronized boolean isPending(final TransactionDetails details) {
        return pending.contains(details);
    }

    private void start(final TransactionDetails details) {
        running.add(details);
        concurrentReadSum += concurrentReadTransactions();
    }

    /**
     * Ends the transaction; a committed write raises the revision and writes a new commit file.
     */
    public synchronized void end(final TransactionDetails details, final boolean commit) throws ObjectbaseException {
        running.remove(details);
        final long now = System.currentTimeMillis();
        lastRuntime = now - details.startTimeInEpochMillis();
        runtimeSum += lastRuntime;
        lastTransactionTime.set(now);
        if (details.isWrite() && commit) {
            revision++;
            lastUpdateTime.set(now);
            if (directory != null) {
                writeFile(directory.file(COMMIT_PREFIX + revision).toPath());
                final List<Path> files = commitFiles(directory);
                for (final Path old : files.subList(Math.min(files.size(), options.numberOfFileGenerations()), files.size())) {
                    delete(old);
                }
            }
            revisionStackSum += revisionStackSize();
            commits++;
        }
    }

    public void snapshot(final WParticleTunnel sink) throws ObjectbaseException {
        try (sink) {
            writeRoots(sink.writer());
        } catch (final IOException e) {
            throw new ObjectbaseException("Cannot write the snapshot", e);
        }
    }

    /**
     * Writes one more file with all roots, named after the revision and the channel id of the options.
     */
    public void backup(final WriteChannelOptions writeOptions) throws ObjectbaseException {
        if (directory == null) {
            throw new ObjectbaseException("A transient objectbase has no backup", null);
        }
        writeFile(directory.file("backup-" + revision + "-" + writeOptions.channelId()).toPath());
    }

    public long revision() {
        return revision;
    }

    /**
     * @return the number of revisions kept as files
     */
    public synchronized int revisionStackSize() {
        return directory == null ? 1 : commitFiles(directory).size();
    }

    public synchronized double averageRevisionStackSize() {
        return commits == 0 ? revisionStackSize() : (double) revisionStackSum / commits;
    }

    public synchronized int concurrentReadTransactions() {
        return (int) running.stream().filter(t -> !t.isWrite()).count();
    }

    public synchronized double averageConcurrentReadTransactions() {
        return transactions == 0 ? 0 : (double) concurrentReadSum / transactions;
    }

    public synchronized long transactionRuntime() {
        return lastRuntime;
    }

    public synchronized double averageTransactionRuntime() {
        return transactions == 0 ? 0 : (double) runtimeSum / transactions;
    }

    public synchronized IList<TransactionDetails> runningTransactions() {
        return IList.ofAll(running);
    }

    public synchronized IList<TransactionDetails> pendingTransactions() {
        return IList.ofAll(pending);
    }

    public RLong lastTransactionTime() {
        return lastTransactionTime;
    }

    public RLong lastUpdateTime() {
        return lastUpdateTime;
    }

    public long startTime() {
        return startTime;
    }

    @Nullable
    public DirectoryPath directory() {
        return directory;
    }

    /**
     * @return the number of bytes that all roots take when written
     */
    public long beamedSize() {
        return Scotty.toBytes(this::writeRoots).length;
    }

    private void writeRoots(final ValueWriter writer) throws IOException {
        writer.writeLong(revision).writeInt(roots.size());
        for (final Map.Entry<Integer, BeamableObject> root : roots.entrySet()) {
            writer.writeInt(root.getKey()).writeBeamable(root.getValue());
        }
    }

    private void readRoots(final ValueReader reader) throws IOException {
        revision = reader.readLong();
        for (int size = reader.readInt(); size > 0; size--) {
            roots.put(reader.readInt(), reader.readBeamable(BeamableObject.class));
        }
    }

    private void writeFile(final Path file) throws ObjectbaseException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeRoots(new StreamValueWriter(out));
        } catch (final IOException e) {
            throw new ObjectbaseException("Cannot write " + file, e);
        }
    }

    private static List<Path> commitFiles(final DirectoryPath directory) {
        try (Stream<Path> files = Files.list(directory.toPath())) {
            return files.filter(f -> f.getFileName().toString().startsWith(COMMIT_PREFIX))
                .sorted(Comparator.comparingLong(Objectbase::commitRevision).reversed()).collect(Collectors.toList());
        } catch (final IOException e) {
            return List.of();
        }
    }

    private static long commitRevision(final Path file) {
        return Long.parseLong(file.getFileName().toString().substring(COMMIT_PREFIX.length()));
    }

    private static void delete(final Path file) throws ObjectbaseException {
        try {
            Files.delete(file);
        } catch (final IOException e) {
            throw new ObjectbaseException("Cannot delete " + file, e);
        }
    }

    private static Map<Integer, BeamableObject> toMap(final RMap<Integer, BeamableObject> roots) {
        final Map<Integer, BeamableObject> map = new LinkedHashMap<>();
        roots.entries().forEach(entry -> map.put(entry.key(), entry.value()));
        return map;
    }
}
