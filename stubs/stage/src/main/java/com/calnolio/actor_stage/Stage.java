// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.StageAccess;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async._stageintegration.InternalPromise;
import com.calnolio.actor.async._stageintegration.SimpleAbortablePromise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.underthehood.ClassId;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.actor.underthehood.reader.EventValueReader;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.actor.worker.Worker;
import com.calnolio.actor.worker.WorkerConfiguration;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.listset.IListSet;
import com.calnolio.base.collection.listset.RListSet;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.solo.WBoolean;
import com.calnolio.base.collection.solo.WDouble;
import com.calnolio.base.collection.solo.WInt;
import com.calnolio.base.collection.solo.WLong;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.collection.tree.ITree;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.io.sugar.IoBiConsumer;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.log.Log;
import com.calnolio.log.SourceSystemID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stage: one instance, created by ServiceLoader. It starts and stops actors and carries every proxy call between
 * them as bytes. Its public methods are what a program that hosts actors calls.
 */
@SuppressWarnings("removal")
public final class Stage implements StageAccess {
    private static final Stage INSTANCE = new Stage();
    private static final long WAIT_SECONDS = 30;

    final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemon("stage timers"));
    final ExecutorService pool = Executors.newCachedThreadPool(daemon("stage background job"));
    private final ExecutorService staticExecutor = Executors.newSingleThreadExecutor(daemon("stage actor-less promises"));
    private final Map<ActorAddress, ActorHost> hosts = new ConcurrentHashMap<>();
    private final Map<ClassId, Function<ActorAddress, ? extends Worker>> workerClasses = new ConcurrentHashMap<>();
    private final AtomicLong workerCalls = new AtomicLong();
    private final Map<Uuid, Upstream<?>> upstreams = new ConcurrentHashMap<>();

    /**
     * A publisher of a caller that waits for the target to collect it.
     */
    private record Upstream<T>(@Nullable ActorHost host, Publisher<T> publisher, IoBiConsumer<T, ReturnValueWriter> writer) {
    }
    private final Log log = Log.of(SourceSystemID.of("stage"));

    static {
        INSTANCE.start(new StageController(INSTANCE));
        INSTANCE.start(new LogQueryActor());
    }

    private Stage() {
    }

    /**
     * @return the stage; ServiceLoader calls this too
     */
    public static Stage provider() {
        return INSTANCE;
    }

    // --- the stage's own API ---

    /**
     * Starts the actor on its own thread: loads its operations, then runs its after-start.
     *
     * @return an actor-less promise, done when the actor has started
     */
    public Promise<Void> start(@NotNull final Actor actor) {
        final PendingPromise<Void> started = ActorAccess.createPendingActorLessPromise();
        final ActorHost host = actor instanceof ObjectbaseActor ? new ObjectbaseActorHost(this, (ObjectbaseActor) actor) : new ActorHost(this, actor);
        if (hosts.putIfAbsent(actor.actorAddress(), host) != null) {
            started.fail(Failure.conflict("An actor runs at " + actor.actorAddress() + " already"));
            return started;
        }
        host.launch();
        host.post(() -> {
            final Consumer<Failure> failed = failure -> host.halt(() -> {
                hosts.remove(host.address, host);
                started.fail(failure);
            });
            try {
                host.beforeStart();
                final Promise<Void> loaded = ActorAccess.start(actor, host);
                host.started();
                loaded.thenAwait(() -> ActorAccess.afterStart(actor)).thenDontWait(() -> started.ok(null), failed);
            } catch (final Throwable t) {
                failed.accept(host.failureOf(t));
            }
        });
        return started;
    }

    /**
     * Stops the actor: runs its before-stop, then takes it off the stage.
     *
     * @return an actor-less promise, done when the actor has stopped
     */
    public Promise<Void> stop(@NotNull final ActorAddress address) {
        final PendingPromise<Void> stopped = ActorAccess.createPendingActorLessPromise();
        final ActorHost host = hosts.get(address);
        if (host == null) {
            stopped.fail(Failure.notFound("No actor at " + address));
            return stopped;
        }
        host.post(() -> {
            host.beginStop();
            final Consumer<Failure> done = failure -> host.halt(() -> {
                hosts.remove(address, host);
                if (failure == null) {
                    stopped.ok(null);
                } else {
                    stopped.fail(failure);
                }
            });
            try {
                ActorAccess.beforeStop(host.actor).thenDontWait(() -> done.accept(null), done);
            } catch (final Throwable t) {
                done.accept(host.failureOf(t));
            }
        });
        return stopped;
    }

    /**
     * Registers the worker class: each worker call to the class id starts a worker that the factory creates for the
     * address, and stops it when the call has ended.
     */
    public void registerWorker(@NotNull final ClassId classId, @NotNull final Function<ActorAddress, ? extends Worker> factory) {
        workerClasses.put(classId, factory);
    }

    /**
     * Waits, outside any actor, for an actor-less promise.
     *
     * @throws IllegalStateException if the promise is not done within 30 seconds
     */
    public <T> Result<T> waitFor(@NotNull final Promise<T> promise) {
        if (!(promise instanceof InternalPromise) || ((InternalPromise<?>) promise).isActorBound()) {
            throw new IllegalArgumentException("Only an actor-less promise can be waited for");
        }
        final CompletableFuture<Result<T>> result = new CompletableFuture<>();
        ((InternalPromise<T>) promise).onResult(result::complete);
        try {
            return result.get(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (final InterruptedException | ExecutionException | TimeoutException e) {
            throw new IllegalStateException("The promise was not done in time: " + promise, e);
        }
    }

    /**
     * Stops every actor.
     */
    public void shutdown() {
        final List<Promise<Void>> stops = new ArrayList<>();
        hosts.keySet().forEach(address -> stops.add(stop(address)));
        stops.forEach(this::waitFor);
    }

    Collection<ActorHost> hosts() {
        return hosts.values();
    }

    // --- StageAccess ---

    /**
     * @return the actor whose task runs on this thread, or whose background job does
     */
    @Override
    public Actor currentActor() {
        final ActorHost host = ActorHost.CURRENT.get() != null ? ActorHost.CURRENT.get() : ActorHost.JOB.get();
        if (host == null) {
            throw new IllegalStateException("No actor runs on thread " + Thread.currentThread().getName());
        }
        return host.actor;
    }

    @Override
    public boolean isActorAttached() {
        return ActorHost.CURRENT.get() != null;
    }

    @Override
    public void staticSchedule(@NotNull final Runnable runnable) {
        staticExecutor.execute(() -> {
            try {
                Tracer.withOrigin(null, runnable);
            } catch (final Throwable t) {
                staticLogException(t);
            }
        });
    }

    @NotNull
    @Override
    public Uuid staticLogException(@NotNull final Throwable throwable) {
        Tracer.enhanceThrowable(throwable);
        return log.red("Bug outside actors: " + throwable, throwable);
    }

    @Override
    public Uuid logBug(final Throwable throwable) {
        return staticLogException(throwable);
    }

    @Override
    public <T> Promise<T> call(final ActorAddress callee, final String method, final IoConsumer<ArgsWriter> argsWriter,
                               final IoFunction<ReturnValueReader, @Nullable T> returnValueParser) {
        final ActorHost caller = ActorHost.CURRENT.get();
        final PendingPromise<T> result = pending(caller);
        final byte[] args = args(argsWriter, result::fail);
        final ActorHost target = target(callee, result::fail);
        if (args != null && target != null) {
            final Avatar avatar = caller == null ? null : ActorAccess.getCurrentAvatar(caller.actor);
            target.post(() -> target.runCall(method, args, avatar, bytes -> deliver(caller, () -> {
                try {
                    result.ok(returnValueParser == null ? null : returnValueParser.apply(Wire.reader(bytes)));
                } catch (final Throwable t) {
                    result.fail(failureOf(caller, t));
                }
            }), failure -> result.fail(carried(failure))));
        }
        return result;
    }

    /**
     * Starts a worker of the class for this one call; abort marks it aborted and ends the call with ABORTED.
     *
     * @throws IllegalStateException outside an actor: an abortable promise belongs to an actor
     */
    @Override
    public <T> AbortablePromise<T> callWorker(final ClassId classId, final WorkerConfiguration configuration, final String method,
                                              final IoConsumer<ArgsWriter> argsWriter, final IoFunction<ReturnValueReader, T> returnValueParser) {
        final ActorHost caller = ActorHost.CURRENT.get();
        if (caller == null) {
            throw new IllegalStateException("A worker is called from an actor");
        }
        final PendingPromise<T> result = pending(caller);
        final ClassId workerClass = configuration.enhanceWorkerClassId(classId);
        final ActorAddress address = configuration.enhanceWorkerAddress(
            ActorAddress.of("worker", workerClass.toString(), Long.toString(workerCalls.incrementAndGet())));
        final Function<ActorAddress, ? extends Worker> factory = workerClasses.get(workerClass);
        final byte[] args = args(argsWriter, result::fail);
        final Worker[] worker = new Worker[1];
        if (!address.isLocalStageAddress()) {
            result.fail(Failure.ofReason(Failure.BasicReason.CONNECTION_LOST, "No connection to stage " + address.remoteStageAlias()));
        } else if (factory == null) {
            result.fail(Failure.notFound("No worker class " + workerClass));
        } else if (args != null) {
            worker[0] = factory.apply(address);
            final Avatar avatar = ActorAccess.getCurrentAvatar(caller.actor);
            ((InternalPromise<Void>) start(worker[0])).onResult(started -> {
                final ActorHost host = hosts.get(address);
                if (started.isFailed() || host == null) {
                    result.fail(started.isFailed() ? started.failure() : Failure.notFound("Worker " + address + " is gone"));
                    return;
                }
                host.post(() -> host.runCall(method, args, avatar, bytes -> {
                    stop(address);
                    deliver(caller, () -> {
                        try {
                            result.ok(returnValueParser == null ? null : returnValueParser.apply(Wire.reader(bytes)));
                        } catch (final Throwable t) {
                            result.fail(failureOf(caller, t));
                        }
                    });
                }, failure -> {
                    stop(address);
                    result.fail(carried(failure));
                }));
            });
        }
        final AbortablePromise<T> abortable = SimpleAbortablePromise.create(caller.actor, result, () -> {
            if (worker[0] != null) {
                ActorAccess.abortWorker(worker[0]);
            }
            return Promise.okVoid();
        });
        ActorAccess.registerAbortablePromise(caller.actor, abortable);
        return abortable;
    }

    /**
     * Calls the target's upstream operation; the target reads the caller's items through
     * {@link ActorHost#createRemotePublisher}, which finds the publisher by the upstream id.
     */
    @Override
    public <T> Promise<Void> upstream(final ActorAddress callee, final String methodName, final IoConsumer<ArgsWriter> argsWriter,
                                      final IoBiConsumer<T, ReturnValueWriter> itemWriter, final Publisher<T> upstreamPublisher,
                                      final Uuid upstreamId) {
        final ActorHost caller = ActorHost.CURRENT.get();
        final PendingPromise<Void> result = pending(caller);
        final byte[] args = args(argsWriter, result::fail);
        final ActorHost target = target(callee, result::fail);
        if (args != null && target != null) {
            upstreams.put(upstreamId, new Upstream<>(caller, upstreamPublisher, itemWriter));
            final ActorAddress callerAddress = caller == null ? ActorAddress.of("stage") : caller.address;
            final Avatar avatar = caller == null ? null : ActorAccess.getCurrentAvatar(caller.actor);
            target.post(() -> target.runUpstream(methodName, callerAddress, args, avatar, bytes -> result.ok(null), failure -> {
                upstreams.remove(upstreamId);
                result.fail(carried(failure));
            }));
        }
        return result;
    }

    /**
     * @return a publisher whose collect opens the target's downstream operation and carries its items to the caller
     */
    @Override
    public <T> Publisher<T> createRemotePublisher(final ActorAddress callee, final String method, final IoConsumer<ArgsWriter> argsWriter,
                                                  final IoFunction<ReturnValueReader, T> returnValueParser) {
        final Failure[] refused = new Failure[1];
        final byte[] args = args(argsWriter, failure -> refused[0] = failure);
        final ActorHost target = target(callee, failure -> refused[0] = failure);
        return new StreamBridge<>(this, target, ActorHost.CURRENT.get(), (onOpened, onFailure) -> {
            if (refused[0] != null) {
                onFailure.accept(refused[0]);
            } else {
                target.openDownstream(method, args, onOpened, onFailure);
            }
        }, returnValueParser);
    }

    /**
     * @return the bridge from the caller's publisher of the upstream id to the target that collects it
     */
    <T> Publisher<T> collectUpstream(final ActorHost target, final Uuid upstreamId, final IoFunction<ReturnValueReader, T> reader) {
        @SuppressWarnings("unchecked")
        final Upstream<T> upstream = (Upstream<T>) upstreams.remove(upstreamId);
        return new StreamBridge<>(this, upstream == null ? null : upstream.host(), target, (onOpened, onFailure) -> {
            if (upstream == null) {
                onFailure.accept(Failure.notFound("No upstream " + upstreamId));
            } else {
                onOpened.accept(upstream.publisher(), upstream.writer());
            }
        }, reader);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Promise<Void> onEvent(final ActorAddress callee, final String eventName, final Consumer<T> receiver,
                                     final IoFunction<EventValueReader, @Nullable T> valueParser) {
        final ActorHost caller = ActorHost.CURRENT.get();
        final PendingPromise<Void> result = pending(caller);
        final ActorHost target = target(callee, result::fail);
        if (target != null) {
            target.post(() -> {
                target.addListener(eventName, new ActorHost.Listener(caller, (Consumer<Object>) receiver, valueParser));
                result.ok(null);
            });
        }
        return result;
    }

    @Override
    public Promise<Void> offEvent(final ActorAddress callee, final String eventName, final Consumer<?> receiver) {
        final PendingPromise<Void> result = pending(ActorHost.CURRENT.get());
        final ActorHost target = target(callee, result::fail);
        if (target != null) {
            target.post(() -> {
                target.removeListener(eventName, receiver);
                result.ok(null);
            });
        }
        return result;
    }

    @NotNull
    @Override
    public <V> ObservePromise<ROptional<V>> observeOptional(@NotNull final ObserveCallParameters p, final GenericReader<V> valueReader) {
        return observe(p, in -> in.readBoolean() ? valueReader.read(in) : null, WOptional::of);
    }

    @NotNull
    @Override
    public <V> ObservePromise<RObject<V>> observeObject(@NotNull final ObserveCallParameters p, final GenericReader<V> valueReader) {
        return observe(p, in -> in.readBoolean() ? valueReader.read(in) : null, WObject::of);
    }

    @NotNull
    @Override
    public ObservePromise<RInt> observeInt(@NotNull final ObserveCallParameters p) {
        return observe(p, ValueReader::readInt, value -> WInt.of((Integer) value));
    }

    @NotNull
    @Override
    public ObservePromise<RLong> observeLong(@NotNull final ObserveCallParameters p) {
        return observe(p, ValueReader::readLong, value -> WLong.of((Long) value));
    }

    @NotNull
    @Override
    public ObservePromise<RDouble> observeDouble(@NotNull final ObserveCallParameters p) {
        return observe(p, ValueReader::readDouble, value -> WDouble.of((Double) value));
    }

    @NotNull
    @Override
    public ObservePromise<RBoolean> observeBoolean(@NotNull final ObserveCallParameters p) {
        return observe(p, ValueReader::readBoolean, value -> WBoolean.of((Boolean) value));
    }

    @NotNull
    @Override
    public <V> ObservePromise<RTree<V>> observeTree(@NotNull final ObserveCallParameters p, final GenericReader<V> valueReader) {
        return observe(p, in -> readTree(in, valueReader), null);
    }

    @NotNull
    @Override
    public <V> ObservePromise<RList<V>> observeList(@NotNull final ObserveCallParameters p, final GenericReader<V> valueReader) {
        return observe(p, in -> IList.ofAll(readItems(in, valueReader)), null);
    }

    @NotNull
    @Override
    public <K, V> ObservePromise<RMap<K, V>> observeMap(@NotNull final ObserveCallParameters p, final GenericReader<K> keyReader,
                                                        final GenericReader<V> valueReader) {
        return observe(p, in -> {
            final List<RMap.Entry<K, V>> entries = new ArrayList<>();
            for (int size = in.readInt(); size > 0; size--) {
                entries.add(RMap.Entry.of(keyReader.read(in), valueReader.read(in)));
            }
            return IMap.ofAll(entries);
        }, null);
    }

    @NotNull
    @Override
    public <V> ObservePromise<RListSet<V>> observeListSet(@NotNull final ObserveCallParameters p, final GenericReader<V> valueReader) {
        return observe(p, in -> IListSet.ofAll(readItems(in, valueReader)), null);
    }

    @NotNull
    @Override
    public <V> ObservePromise<RSet<V>> observeSet(@NotNull final ObserveCallParameters p, final GenericReader<V> valueReader) {
        return observe(p, in -> ISet.ofAll(readItems(in, valueReader)), null);
    }

    // --- carrying ---

    /**
     * Observes at the target: the first value completes the promise; each later value of a solo sets the caller's copy.
     */
    @SuppressWarnings("unchecked")
    private <C extends RCollection> ObservePromise<C> observe(final ObserveCallParameters p, final IoFunction<ValueReader, Object> valueReader,
                                                             @Nullable final Function<Object, ? extends WObject<?>> solo) {
        final ActorHost caller = ActorHost.CURRENT.get();
        final PendingPromise<C> result = pending(caller);
        final ObservePromise<C> observed = ObservePromise.of(result);
        final byte[] args = args(p.argsWriter, result::fail);
        final ActorHost target = target(p.targetAddress, result::fail);
        if (args != null && target != null) {
            final WObject<Object>[] copy = new WObject[1];
            target.post(() -> target.runObserve(p.operationId, args, bytes -> deliver(caller, () -> {
                final Object value;
                try {
                    value = valueReader.apply(Wire.reader(bytes));
                } catch (final Throwable t) {
                    if (copy[0] == null) {
                        result.fail(failureOf(caller, t));
                    }
                    return;
                }
                if (solo == null) {
                    result.ok((C) value);
                } else if (copy[0] == null) {
                    copy[0] = (WObject<Object>) solo.apply(value);
                    result.ok((C) copy[0]);
                } else {
                    copy[0].set(value);
                }
            }), failure -> result.fail(carried(failure))));
        }
        return observed;
    }

    private static <V> List<V> readItems(final ValueReader in, final GenericReader<V> reader) throws IOException {
        final List<V> items = new ArrayList<>();
        for (int size = in.readInt(); size > 0; size--) {
            items.add(reader.read(in));
        }
        return items;
    }

    private static <V> ITree<V> readTree(final ValueReader in, final GenericReader<V> reader) throws IOException {
        final V value = reader.read(in);
        final List<ITree<V>> children = new ArrayList<>();
        for (int size = in.readInt(); size > 0; size--) {
            children.add(readTree(in, reader));
        }
        return ITree.of(value, IList.ofAll(children));
    }

    /**
     * Runs the runnable on the thread of the actor, or actor-less where there is none.
     */
    void deliver(@Nullable final ActorHost host, final Runnable runnable) {
        if (host == null) {
            staticSchedule(runnable);
        } else {
            host.post(runnable);
        }
    }

    <T> PendingPromise<T> pending(@Nullable final ActorHost caller) {
        return caller == null ? ActorAccess.createPendingActorLessPromise() : ActorAccess.createChainPendingPromise(caller.actor);
    }

    /**
     * @return the host of the address, or null after failing the promise: a remote stage cannot be reached, and an
     * unknown address is not found
     */
    @Nullable
    ActorHost target(final ActorAddress address, final Consumer<Failure> onFailure) {
        if (!address.isLocalStageAddress()) {
            onFailure.accept(Failure.ofReason(Failure.BasicReason.CONNECTION_LOST, "No connection to stage " + address.remoteStageAlias()));
            return null;
        }
        final ActorHost host = hosts.get(address);
        if (host == null) {
            onFailure.accept(Failure.notFound("No actor at " + address));
        }
        return host;
    }

    @Nullable
    byte[] args(final IoConsumer<? super ArgsWriter> argsWriter, final Consumer<Failure> onFailure) {
        try {
            return Wire.bytes(argsWriter::accept);
        } catch (final Throwable t) {
            onFailure.accept(failureOf(ActorHost.CURRENT.get(), t));
            return null;
        }
    }

    /**
     * @return the failure as the caller gets it: written and read back
     */
    static Failure carried(final Failure failure) {
        try {
            return Wire.readFailure(Wire.failure(failure));
        } catch (final IOException e) {
            throw new IllegalStateException("A failure cannot be read", e);
        }
    }

    private Failure failureOf(@Nullable final ActorHost host, final Throwable t) {
        return host == null ? Failure.error(staticLogException(t)) : host.failureOf(t);
    }

    private static ThreadFactory daemon(final String name) {
        return runnable -> {
            final Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
