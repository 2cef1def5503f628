// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.Avatar;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.ActorContext;
import com.calnolio.actor._stageintegration.RunContext;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.timer.TimerId;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.DownstreamResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.reader.EventValueReader;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.EventValueWriter;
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
import com.calnolio.base.io.sugar.IoBiFunction;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.log.ActorLog;
import com.calnolio.log.SourceSystemID;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one actor: its tasks one at a time on its own thread, then the microtasks and finalizers they leave.
 * It is the actor's context and holds the operations that the actor injects.
 */
class ActorHost implements ActorContext {
    static final ThreadLocal<ActorHost> CURRENT = new ThreadLocal<>();

    /**
     * The host whose background job runs on this thread: its actor is the current actor there, but not attached.
     */
    static final ThreadLocal<ActorHost> JOB = new ThreadLocal<>();

    private record Microtask(Runnable runnable, @Nullable Tracer.Origin origin) {
    }

    record ObserveOperation(IoFunction<ArgsReader, ? extends ObservePromise<?>> callback, IoBiConsumer<Object, ValueWriter> writer) {
    }

    record Listener(@Nullable ActorHost host, Consumer<Object> receiver, IoFunction<EventValueReader, ?> reader) {
    }

    private static final class Timer implements TimerId {
        private volatile ScheduledFuture<?> future;
        private volatile boolean aborted;
    }

    final Stage stage;
    final Actor actor;
    final ActorAddress address;
    final Map<String, IoFunction<ArgsReader, ? extends CallResult<?>>> operations = new ConcurrentHashMap<>();
    final Map<String, ObserveOperation> observeOperations = new ConcurrentHashMap<>();
    private final Map<String, IoBiFunction<ActorAddress, ArgsReader, ? extends CallResult<?>>> upstreamOperations = new ConcurrentHashMap<>();
    private final Map<String, IoFunction<ArgsReader, ? extends DownstreamResult<?>>> downstreamOperations = new ConcurrentHashMap<>();
    private final Map<String, IoBiConsumer<Object, EventValueWriter>> eventWriters = new ConcurrentHashMap<>();
    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Deque<Microtask> microtasks = new ArrayDeque<>();
    private final Queue<Runnable> finalizers = new ConcurrentLinkedQueue<>();
    private final ActorLog log;
    private final Thread thread;
    private volatile boolean running = true;
    private volatile boolean stopping;
    @Nullable
    private Runnable afterStop;

    ActorHost(final Stage stage, final Actor actor) {
        this.stage = stage;
        this.actor = actor;
        this.address = actor.actorAddress();
        this.log = ActorLog.of(SourceSystemID.of("developer:" + address), SourceSystemID.of(address.toString()));
        this.thread = new Thread(this::loop, "actor " + address);
        thread.setDaemon(true);
    }

    void launch() {
        thread.start();
    }

    void post(final Runnable task) {
        if (running) {
            tasks.add(task);
        }
    }

    /**
     * Stops the actor once the current task has ended, then runs the given runnable.
     */
    void halt(final Runnable afterStop) {
        this.afterStop = afterStop;
    }

    void beginStop() {
        stopping = true;
    }

    /**
     * Called on the actor's thread before the actor starts.
     */
    void beforeStart() throws Exception {
    }

    /**
     * Called on the actor's thread once the actor has its context.
     */
    void started() {
    }

    /**
     * Called on the actor's thread before the actor loses its context.
     */
    void stopping() {
    }

    private void loop() {
        CURRENT.set(this);
        while (running) {
            final Runnable task;
            try {
                task = tasks.take();
            } catch (final InterruptedException e) {
                return;
            }
            ActorAccess.setCurrentAvatar(actor, ActorAccess.getActorAvatar(actor));
            run(task, null);
            do {
                while (!microtasks.isEmpty()) {
                    final Microtask microtask = microtasks.poll();
                    run(microtask.runnable(), microtask.origin());
                }
                for (Runnable finalizer = finalizers.poll(); finalizer != null; finalizer = finalizers.poll()) {
                    run(finalizer, null);
                }
            } while (!microtasks.isEmpty());
            if (afterStop != null) {
                running = false;
                run(this::stopping, null);
                ActorAccess.stop(actor);
                afterStop.run();
            }
        }
    }

    private void run(final Runnable task, @Nullable final Tracer.Origin origin) {
        try {
            Tracer.withOrigin(origin, task);
        } catch (final Throwable t) {
            handleThrowable(t);
        }
    }

    /**
     * Runs the operation with the caller's avatar and hands its result, or its failure, to the reply.
     */
    void runCall(final String operationId, final byte[] args, @Nullable final Avatar avatar, final Consumer<byte[]> onValue,
                 final Consumer<Failure> onFailure) {
        answer(operationId, operations.get(operationId), args, avatar, onValue, onFailure);
    }

    /**
     * Runs the upstream operation, which collects the caller's items, like a call.
     */
    void runUpstream(final String operationId, final ActorAddress caller, final byte[] args, @Nullable final Avatar avatar,
                     final Consumer<byte[]> onValue, final Consumer<Failure> onFailure) {
        final IoBiFunction<ActorAddress, ArgsReader, ? extends CallResult<?>> operation = upstreamOperations.get(operationId);
        answer(operationId, operation == null ? null : reader -> operation.apply(caller, reader), args, avatar, onValue, onFailure);
    }

    @SuppressWarnings("unchecked")
    private void answer(final String operationId, @Nullable final IoFunction<ArgsReader, ? extends CallResult<?>> operation, final byte[] args,
                        @Nullable final Avatar avatar, final Consumer<byte[]> onValue, final Consumer<Failure> onFailure) {
        try {
            if (operation == null) {
                onFailure.accept(Failure.notFound("No operation " + operationId + " at " + address));
                return;
            }
            ActorAccess.setCurrentAvatar(actor, avatar);
            final CallResult<Object> result = (CallResult<Object>) operation.apply(Wire.reader(args));
            result.promise().thenDontWait(value -> send(() -> Wire.bytes(writer -> {
                if (result.returnValueMapper() != null) {
                    result.returnValueMapper().accept(value, writer);
                }
            }), onValue, onFailure), onFailure);
        } catch (final Throwable t) {
            onFailure.accept(failureOf(t));
        }
    }

    /**
     * Runs the downstream operation and hands on its publisher and the writer of its items.
     */
    @SuppressWarnings("unchecked")
    <T> void openDownstream(final String operationId, final byte[] args, final StreamBridge.Opened<T> onOpened, final Consumer<Failure> onFailure) {
        try {
            final IoFunction<ArgsReader, ? extends DownstreamResult<?>> operation = downstreamOperations.get(operationId);
            if (operation == null) {
                onFailure.accept(Failure.notFound("No downstream " + operationId + " at " + address));
                return;
            }
            final DownstreamResult<T> result = (DownstreamResult<T>) operation.apply(Wire.reader(args));
            onOpened.accept(result.publisher(), result.returnValueMapper() == null ? (item, writer) -> writer.writeAny(item) : result.returnValueMapper());
        } catch (final Throwable t) {
            onFailure.accept(failureOf(t));
        }
    }

    /**
     * Runs the observe operation and hands the observed value to the receiver, again after each change of a solo.
     */
    void runObserve(final String operationId, final byte[] args, final Consumer<byte[]> onValue, final Consumer<Failure> onFailure) {
        try {
            final ObserveOperation operation = observeOperations.get(operationId);
            if (operation == null) {
                onFailure.accept(Failure.notFound("No observable " + operationId + " at " + address));
                return;
            }
            final ObservePromise<?> observed = operation.callback().apply(Wire.reader(args));
            observed.thenDontWait(collection -> {
                final Consumer<Object> sendValue = any -> send(() -> Wire.bytes(writer -> operation.writer().accept(collection, writer)), onValue, onFailure);
                sendValue.accept(collection);
                if (collection instanceof RObject) {
                    ((RObject<?>) collection).onChanged(sendValue::accept);
                }
            }, onFailure);
        } catch (final Throwable t) {
            onFailure.accept(failureOf(t));
        }
    }

    void addListener(final String eventId, final Listener listener) {
        listeners.computeIfAbsent(eventId, id -> new CopyOnWriteArrayList<>()).add(listener);
    }

    void removeListener(final String eventId, final Consumer<?> receiver) {
        listeners.getOrDefault(eventId, List.of()).removeIf(listener -> listener.receiver() == receiver);
    }

    Failure failureOf(final Throwable t) {
        if (t instanceof ActorRuntimeException) {
            return ((ActorRuntimeException) t).failure();
        }
        return Failure.error(logBug(t));
    }

    private void send(final BytesSupplier bytes, final Consumer<byte[]> onValue, final Consumer<Failure> onFailure) {
        final byte[] written;
        try {
            written = bytes.get();
        } catch (final Throwable t) {
            onFailure.accept(failureOf(t));
            return;
        }
        onValue.accept(written);
    }

    @FunctionalInterface
    private interface BytesSupplier {
        byte[] get() throws IOException;
    }

    // --- ActorContext ---

    @Override
    public void fireEvent(final String name, final Object data) {
        final IoBiConsumer<Object, EventValueWriter> writer = eventWriters.get(name);
        final byte[] bytes;
        try {
            bytes = Wire.bytes(out -> {
                if (writer != null) {
                    writer.accept(data, out);
                } else {
                    out.writeAny(data);
                }
            });
        } catch (final IOException e) {
            throw new IllegalArgumentException("The value of event " + name + " cannot be written", e);
        }
        for (final Listener listener : listeners.getOrDefault(name, List.of())) {
            stage.deliver(listener.host(), () -> {
                try {
                    listener.receiver().accept(listener.reader().apply(Wire.reader(bytes)));
                } catch (final IOException e) {
                    throw new IllegalStateException("The value of event " + name + " cannot be read", e);
                }
            });
        }
    }

    @Override
    public void postRunnable(final RunContext context, final Runnable runnable) {
        post(runnable);
    }

    @Override
    public void postMicrotask(@NotNull final Runnable runnable, @Nullable final Tracer.Origin causePromiseOrigin) {
        if (CURRENT.get() == this) {
            microtasks.add(new Microtask(runnable, causePromiseOrigin));
        } else {
            post(() -> Tracer.withOrigin(causePromiseOrigin, runnable));
        }
    }

    @Override
    public void postFinalizer(final Runnable runnable) {
        finalizers.add(runnable);
    }

    @Override
    public void handleThrowable(@NotNull final Throwable t) {
        logBug(t);
    }

    @Override
    public ActorLog actorLog() {
        return log;
    }

    @NotNull
    @Override
    public Uuid logBug(@NotNull final Throwable t) {
        Tracer.enhanceThrowable(t);
        return log.applicationLogger().red("Bug in actor " + address + ": " + t, t);
    }

    @Override
    public TimerId schedulePeriodicTask(final long periodMs, final Runnable runnable) {
        final Timer timer = new Timer();
        timer.future = stage.scheduler.scheduleAtFixedRate(() -> post(() -> runUnlessAborted(timer, runnable)), periodMs, periodMs, TimeUnit.MILLISECONDS);
        return timer;
    }

    @Override
    public TimerId runAfter(final long timeMs, final Runnable runnable) {
        final Timer timer = new Timer();
        timer.future = stage.scheduler.schedule(() -> post(() -> runUnlessAborted(timer, runnable)), timeMs, TimeUnit.MILLISECONDS);
        return timer;
    }

    @Override
    public void abortScheduledTask(final TimerId timerId) {
        final Timer timer = (Timer) timerId;
        timer.aborted = true;
        if (timer.future != null) {
            timer.future.cancel(false);
        }
    }

    private static void runUnlessAborted(final Timer timer, final Runnable runnable) {
        if (!timer.aborted) {
            runnable.run();
        }
    }

    @Override
    public void shutdownStage() {
        stage.pool.execute(stage::shutdown);
    }

    @Override
    public RunContext currentRunContext() {
        return RunContext.NONE;
    }

    @Override
    public boolean isStopInProgress() {
        return stopping;
    }

    @Override
    public <T> Promise<T> executeBackgroundJob(final Callable<T> job) {
        final PendingPromise<T> promise = ActorAccess.createChainPendingPromise(actor);
        stage.pool.execute(() -> {
            final T value;
            JOB.set(this);
            try {
                value = job.call();
            } catch (final Throwable t) {
                promise.fail(failureOf(t));
                return;
            } finally {
                JOB.remove();
            }
            promise.ok(value);
        });
        return promise;
    }

    // --- ActorApiContext ---

    @Override
    public <T> Promise<Void> injectOperation(final String operationId, final IoFunction<ArgsReader, CallResult<T>> callback) {
        operations.put(operationId, callback);
        return Promise.okVoid();
    }

    private Promise<Void> injectObserve(final String operationId, final IoFunction<ArgsReader, ? extends ObservePromise<?>> callback,
                                        final IoBiConsumer<Object, ValueWriter> writer) {
        observeOperations.put(operationId, new ObserveOperation(callback, writer));
        return Promise.okVoid();
    }

    @Override
    public Promise<Void> injectObserveIntOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RInt>> callback) {
        return injectObserve(operationId, callback, (solo, writer) -> writer.writeInt(((RInt) solo).get()));
    }

    @Override
    public Promise<Void> injectObserveLongOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RLong>> callback) {
        return injectObserve(operationId, callback, (solo, writer) -> writer.writeLong(((RLong) solo).get()));
    }

    @Override
    public Promise<Void> injectObserveDoubleOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RDouble>> callback) {
        return injectObserve(operationId, callback, (solo, writer) -> writer.writeDouble(((RDouble) solo).get()));
    }

    @Override
    public Promise<Void> injectObserveBooleanOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RBoolean>> callback) {
        return injectObserve(operationId, callback, (solo, writer) -> writer.writeBoolean(((RBoolean) solo).get()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Promise<Void> injectObserveObjectOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RObject<T>>> callback,
                                                          final GenericWriter<T> writer) {
        return injectObserve(operationId, callback, (solo, out) -> writeNullable(out, ((RObject<T>) solo).get(), writer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Promise<Void> injectObserveOptionalOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<ROptional<T>>> callback,
                                                            final GenericWriter<T> writer) {
        return injectObserve(operationId, callback, (solo, out) -> writeNullable(out, ((ROptional<T>) solo).get(), writer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Promise<Void> injectObserveListOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RList<T>>> callback,
                                                        final GenericWriter<T> writer) {
        return injectObserve(operationId, callback, (list, out) -> writeItems(out, ((RList<T>) list).size(), (RList<T>) list, writer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Promise<Void> injectObserveTreeOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RTree<T>>> callback,
                                                        final GenericWriter<T> writer) {
        return injectObserve(operationId, callback, (tree, out) -> writeTree(out, (RTree<T>) tree, writer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Promise<Void> injectObserveSetOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RSet<T>>> callback,
                                                       final GenericWriter<T> writer) {
        return injectObserve(operationId, callback, (set, out) -> writeItems(out, ((RSet<T>) set).size(), (RSet<T>) set, writer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Promise<Void> injectObserveMapOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RMap<K, V>>> callback,
                                                          final GenericWriter<K> keyWriter, final GenericWriter<V> valueWriter) {
        return injectObserve(operationId, callback, (map, out) -> {
            out.writeInt(((RMap<K, V>) map).size());
            for (final RMap.Entry<K, V> entry : ((RMap<K, V>) map).entries()) {
                keyWriter.write(out, entry.key());
                valueWriter.write(out, entry.value());
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Promise<Void> injectObserveListSetOperation(final String operationId, final IoFunction<ArgsReader, ObservePromise<RListSet<T>>> callback,
                                                           final GenericWriter<T> writer) {
        return injectObserve(operationId, callback, (set, out) -> writeItems(out, ((RListSet<T>) set).size(), (RListSet<T>) set, writer));
    }

    private static <T> void writeNullable(final ValueWriter out, @Nullable final T value, final GenericWriter<T> writer) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            writer.write(out, value);
        }
    }

    private static <T> void writeItems(final ValueWriter out, final int size, final Iterable<T> items, final GenericWriter<T> writer) throws IOException {
        out.writeInt(size);
        for (final T item : items) {
            writer.write(out, item);
        }
    }

    private static <T> void writeTree(final ValueWriter out, final RTree<T> tree, final GenericWriter<T> writer) throws IOException {
        writer.write(out, tree.value());
        out.writeInt(tree.children().size());
        for (final RTree<T> child : tree.children()) {
            writeTree(out, child, writer);
        }
    }

    @Override
    public <T> Promise<Void> injectDownstream(final String operationId, final IoFunction<ArgsReader, DownstreamResult<T>> callback) {
        downstreamOperations.put(operationId, callback);
        return Promise.okVoid();
    }

    @Override
    public <T> Promise<Void> injectUpstream(final String operationId, final IoBiFunction<ActorAddress, ArgsReader, CallResult<T>> callback) {
        upstreamOperations.put(operationId, callback);
        return Promise.okVoid();
    }

    /**
     * @return the items of the upstream that the caller at the target address sent with the call id
     */
    @Override
    public <T> Publisher<T> createRemotePublisher(final ActorAddress targetAddress, final Uuid callUid, final String operationId,
                                                  final IoFunction<ReturnValueReader, T> returnValueReader) {
        return stage.collectUpstream(this, callUid, returnValueReader);
    }

    @Override
    public void injectEventValueWriter(final String operationId, final IoBiConsumer<Object, EventValueWriter> eventValueWriter) {
        eventWriters.put(operationId, eventValueWriter);
    }
}
