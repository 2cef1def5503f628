// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.Avatar;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.ObjectbaseActorContext;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorApiContext;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.actor.objectbase.ObjectbaseStatisticsApi;
import com.calnolio.actor.objectbase.backup.BackupStrategy;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.Objectbase;
import com.calnolio.objectbase.ObjectbaseException;
import com.calnolio.objectbase.TransactionDetails;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * Runs an objectbase actor over the objectbase stand-in: opens its objectbase before the start, runs its
 * transactions, and answers its statistics and observer sub-APIs.
 */
final class ObjectbaseActorHost extends ActorHost implements ObjectbaseActorContext, ObjectbaseActorApiContext {
    private static final AtomicLong HANDLES = new AtomicLong();

    /**
     * Names the actor in the controller's objectbase actor registry.
     */
    final long handle = HANDLES.incrementAndGet();
    private final ObjectbaseActor objectbaseActor;
    private final ObjectbaseActorConfiguration configuration;
    /**
     * The writes that wait for the running write, each with what begins it.
     */
    private final Map<TransactionDetails, Runnable> waitingWrites = new HashMap<>();
    private Objectbase objectbase;
    private ObjectbaseStatistics statistics;
    private ObjectbaseObserver observer;
    @Nullable
    private BackupStrategy backupStrategy;

    ObjectbaseActorHost(final Stage stage, final ObjectbaseActor actor) {
        super(stage, actor);
        this.objectbaseActor = actor;
        this.configuration = ActorAccess.objectbaseActorConfiguration(actor);
    }

    /**
     * Opens the objectbase: the configuration's pre-loaded one, else from its snapshot tunnel, else from its
     * directory, else in memory; the actor's initial roots go where there is nothing to read.
     */
    @Override
    void beforeStart() throws ObjectbaseException {
        final DirectoryPath directory = configuration.objectBaseDirectory();
        if (configuration.objectBase() != null) {
            objectbase = configuration.objectBase();
        } else if (configuration.snapshotTunnel() != null) {
            objectbase = Objectbase.read(configuration.snapshotTunnel(), directory, configuration.createOptions());
        } else if (directory != null) {
            objectbase = Objectbase.open(directory, configuration.createOptions(), objectbaseActor::initObjectbaseRoots);
        } else {
            objectbase = Objectbase.ofRoots(objectbaseActor.initObjectbaseRoots());
        }
        statistics = new ObjectbaseStatistics(objectbase);
        observer = new ObjectbaseObserver(objectbase);
    }

    @Override
    void started() {
        backupStrategy = configuration.backupStrategy();
        if (backupStrategy != null) {
            backupStrategy.install((revisions, options) -> objectbase.backup(options), actor, actor);
        }
    }

    @Override
    void stopping() {
        if (backupStrategy != null) {
            backupStrategy.uninstall();
        }
    }

    /**
     * Runs the work in a transaction that ends when the work's promise does; a write that succeeds is committed.
     * A write that the objectbase holds pending begins, with the avatar it was asked with, when the write before it ends.
     */
    private <T> Promise<T> transaction(final boolean write, final Callable<Promise<T>> work) {
        final PendingPromise<T> done = ActorAccess.createChainPendingPromise(actor);
        if (write && configuration.isReadOnly()) {
            done.fail(Failure.conflict("The objectbase of " + address + " is read-only"));
            return done;
        }
        final TransactionDetails details = objectbase.begin(write);
        if (objectbase.isPending(details)) {
            final Avatar avatar = actor.getCurrentAvatar();
            waitingWrites.put(details, () -> {
                ActorAccess.setCurrentAvatar(actor, avatar);
                begin(details, work, done);
            });
        } else {
            begin(details, work, done);
        }
        return done;
    }

    private <T> void begin(final TransactionDetails details, final Callable<Promise<T>> work, final PendingPromise<T> done) {
        try {
            work.call().thenDontWait(value -> end(details, true, () -> done.ok(value), done), failure -> end(details, false, () -> done.fail(failure), done));
        } catch (final Throwable t) {
            end(details, false, () -> done.fail(failureOf(t)), done);
        }
    }

    private void end(final TransactionDetails details, final boolean commit, final Runnable then, final PendingPromise<?> done) {
        try {
            objectbase.end(details, commit);
        } catch (final ObjectbaseException e) {
            done.fail(Failure.error(logBug(e)));
            return;
        } finally {
            final TransactionDetails next = objectbase.beginPending();
            if (next != null) {
                post(waitingWrites.remove(next));
            }
        }
        then.run();
    }

    @SuppressWarnings("unchecked")
    private IoFunction<ArgsReader, CallResult<Object>> inTransaction(final boolean write, final IoFunction<ArgsReader, CallResult<?>> operation) {
        return reader -> {
            final CallResult<Object>[] result = new CallResult[1];
            final Promise<Object> done = transaction(write, () -> {
                result[0] = (CallResult<Object>) operation.apply(reader);
                return result[0].promise();
            });
            return CallResult.of(done, (value, writer) -> {
                if (result[0].returnValueMapper() != null) {
                    result[0].returnValueMapper().accept(value, writer);
                }
            });
        };
    }

    // --- ObjectbaseActorContext ---

    @Override
    public <T extends BeamableObject> T getRoot(final int no) {
        return objectbase.root(no);
    }

    @Override
    public <T> Promise<T> runInWriteTransaction(final Callable<Promise<T>> transaction) {
        return transaction(true, transaction);
    }

    @Override
    public <T> Promise<T> runInReadTransaction(final Callable<Promise<T>> transaction) {
        return transaction(false, transaction);
    }

    @Override
    public void createSnapshot(final WParticleTunnel sink) throws ObjectbaseException {
        objectbase.snapshot(sink);
    }

    @Override
    public ObjectbaseStatisticsApi getStatisticsAccess() {
        return statistics;
    }

    @Override
    public ObjectbaseObserverApi getObserverAccess() {
        return observer;
    }

    // --- ObjectbaseActorApiContext ---

    @Override
    public Promise<Void> injectWriteOperation(final String operationId, final IoFunction<ArgsReader, CallResult<?>> operation) {
        return injectOperation(operationId, inTransaction(true, operation));
    }

    @Override
    public Promise<Void> injectReadOperation(final String operationId, final IoFunction<ArgsReader, CallResult<?>> operation) {
        return injectOperation(operationId, inTransaction(false, operation));
    }
}
