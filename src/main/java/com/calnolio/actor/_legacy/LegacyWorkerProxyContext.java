/*
 * Directs proxy calls to a worker, chosen by a ClassId and a WorkerConfiguration, rather than to
 * one actor address. Both call and callWorker end in stageAccess.callWorker, so even a plain call
 * made through this context becomes a worker call. Events, every observe variant, upstream and
 * createRemotePublisher each throw the UnsupportedOperationException built by
 * notSupportedByWorkers, and they throw before stageAccess is touched. All three fields are final
 * and assigned only in the constructor.
 */
package com.calnolio.actor._legacy;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor._stageintegration.ProxyContext;
import com.calnolio.actor._stageintegration.StageAccess;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.underthehood.ClassId;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.actor.underthehood.reader.EventValueReader;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.actor.worker.WorkerConfiguration;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.listset.RListSet;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.io.sugar.IoBiConsumer;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class LegacyWorkerProxyContext implements ProxyContext {
    /**
     * Performs worker calls; callWorker is the only StageAccess method this class uses.
     */
    @NotNull
    private final StageAccess stageAccess;
    /**
     * Together with workerConfiguration, selects the worker that callWorker dispatches to.
     */
    @NotNull
    private final ClassId classId;
    /**
     * Passed unchanged with every worker call.
     */
    @NotNull
    private final WorkerConfiguration workerConfiguration;

    /**
     * Stores the three references as given, without checks.
     */
    public LegacyWorkerProxyContext(
            @NotNull StageAccess stageAccess,
            @NotNull ClassId classId,
            @NotNull WorkerConfiguration workerConfiguration
    ) {
        this.stageAccess = stageAccess;
        this.classId = classId;
        this.workerConfiguration = workerConfiguration;
    }

    @NotNull
    @Override
    public ActorAddress getTargetAddress() {
        // Builds the result from a constant one-element array, so it does not depend on classId or
        // workerConfiguration; neither call nor callWorker reads it.
        return ActorAddress.of(new int[]{0});
    }

    @NotNull
    @Override
    public <T> Promise<T> call(@NotNull String methodId, @NotNull IoConsumer<ArgsWriter> argsWriter, @Nullable IoFunction<ReturnValueReader, @Nullable T> returnValueReader) {
        // Both entry points share one path; the AbortablePromise from callWorker is returned where
        // a Promise is declared, which compiles because AbortablePromise is assignable to Promise.
        return callWorker(methodId, argsWriter, returnValueReader);
    }

    @NotNull
    @Override
    public <T> AbortablePromise<T> callWorker(@NotNull String methodId, @NotNull IoConsumer<ArgsWriter> argsWriter, @Nullable IoFunction<ReturnValueReader, @Nullable T> returnValueReader) {
        // The worker is picked by classId and workerConfiguration instead of an address; a null
        // returnValueReader is passed on as null.
        return stageAccess.callWorker(classId, workerConfiguration, methodId, argsWriter, returnValueReader);
    }

    @NotNull
    @Override
    public <T> Promise<Void> onEvent(@NotNull String eventId, @NotNull Consumer<T> consumer, @NotNull IoFunction<EventValueReader, @Nullable T> returnValueReader) {
        // Event subscription is refused here and in offEvent; both throw before reaching
        // stageAccess, so a failed call changes nothing.
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public Promise<Void> offEvent(@NotNull String eventId, @NotNull Consumer<?> consumer) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <V> ObservePromise<ROptional<V>> observeOptional(@NotNull ObserveCallParameters parameters, @NotNull GenericReader<V> valueReader) {
        // Every observe variant from here through observeSet throws in the same way, whatever
        // parameters or readers are given.
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <V> ObservePromise<RObject<V>> observeObject(@NotNull ObserveCallParameters parameters, @NotNull GenericReader<V> valueReader) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public ObservePromise<RInt> observeInt(@NotNull ObserveCallParameters parameters) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public ObservePromise<RLong> observeLong(@NotNull ObserveCallParameters parameters) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public ObservePromise<RDouble> observeDouble(@NotNull ObserveCallParameters parameters) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public ObservePromise<RBoolean> observeBoolean(@NotNull ObserveCallParameters parameters) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <V> ObservePromise<RTree<V>> observeTree(@NotNull ObserveCallParameters parameters, @NotNull GenericReader<V> valueReader) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <V> ObservePromise<RList<V>> observeList(@NotNull ObserveCallParameters parameters, @NotNull GenericReader<V> valueReader) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <K, V> ObservePromise<RMap<K, V>> observeMap(@NotNull ObserveCallParameters parameters, @NotNull GenericReader<K> keyReader, @NotNull GenericReader<V> valueReader) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <V> ObservePromise<RListSet<V>> observeListSet(@NotNull ObserveCallParameters parameters, @NotNull GenericReader<V> valueReader) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <V> ObservePromise<RSet<V>> observeSet(@NotNull ObserveCallParameters parameters, @NotNull GenericReader<V> valueReader) {
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <T> Promise<Void> upstream(@NotNull String requestStreamCallId, @NotNull IoConsumer<ArgsWriter> argsWriter, @NotNull IoBiConsumer<T, ReturnValueWriter> returnValueWriter, @NotNull Publisher<T> publisher, @NotNull Uuid streamId) {
        // Streaming is refused in both directions: upstream here and createRemotePublisher below.
        throw notSupportedByWorkers();
    }

    @NotNull
    @Override
    public <T> Publisher<T> createRemotePublisher(@NotNull String responseStreamCallId, @NotNull IoConsumer<ArgsWriter> argsWriter, @NotNull IoFunction<ReturnValueReader, T> returnValueReader) {
        throw notSupportedByWorkers();
    }

    /**
     * Returns the exception instead of throwing it, so each caller can write throw
     * notSupportedByWorkers() and the compiler accepts the non-void methods without a return
     * statement; a new exception with its own stack trace is created on each call.
     */
    @NotNull
    private static UnsupportedOperationException notSupportedByWorkers() {
        return new UnsupportedOperationException("Not supported by workers");
    }
}
