/*
 * Defines the contract through which actor code reaches the stage runtime, whose implementation is
 * found once via ServiceLoader and cached in a static atomic reference. Callers obtain it through
 * stageAccess(), which delegates to Cache.loadInstance, and the proxy-creation defaults wrap that
 * same instance in legacy proxy contexts. Every deprecated legacy operation defaults to throwing
 * UnsupportedOperationException through one shared helper. An implementation therefore has to
 * supply just the abstract methods: logBug, currentActor, isActorAttached, staticSchedule and
 * staticLogException.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor._legacy.LegacyProxyContext;
import com.calnolio.actor._legacy.LegacyWorkerProxyContext;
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

import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal utility class serving as a proxy to the stage-implementation.
 * This class should not be used outside of its designed domain.
 *
 * @see ActorAccess
 */
@ApiStatus.OverrideOnly
@EnhancedBySuperJava
public interface StageAccess
{

    // --- STATIC ACCESS ---

    /**
     * Retrieves the current instance of this object, loading it via {@link ServiceLoader} on first use.
     *
     * @return current instance of this object
     * @throws IllegalStateException if no implementation can be found
     */
    static @NotNull StageAccess stageAccess()
    {
        // Only the first successful call performs the service lookup; every later call returns the
        // cached instance, so all callers share one implementation object.
        return Cache.loadInstance();
    }

    // --- PROXY CREATION ---

    default @NotNull ProxyContext createProxy(final @NotNull ActorAddress actorAddress)
    {
        // The default passes this stage and the address into a LegacyProxyContext; an
        // implementation may override it to return a different ProxyContext.
        return new LegacyProxyContext(this, actorAddress);
    }

    /**
     * Like createProxy, but for workers: the class id and worker configuration are handed
     * unchanged to a LegacyWorkerProxyContext together with this stage.
     */
    default @NotNull ProxyContext createWorkerProxy(final @NotNull ClassId classId, final @NotNull WorkerConfiguration workerConfiguration)
    {
        return new LegacyWorkerProxyContext(this, classId, workerConfiguration);
    }

    /**
     * Abstract, like currentActor, isActorAttached, staticSchedule and staticLogException below;
     * these five are the only methods without a default body.
     */
    Uuid logBug(Throwable throwable);


    // --- LEGACY ---


    @Deprecated(forRemoval = true)
    default <T> Promise<T> call(final ActorAddress callee, final String method, final IoConsumer<ArgsWriter> argsWriter, final IoFunction<ReturnValueReader, @Nullable T> returnValueParser)
    {
        // Every legacy default returns the result of unsupported(), which always throws, so
        // callers never receive a promise and implementations need not override any of these
        // methods.
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default <T> Promise<Void> onEvent(final ActorAddress callee, final String eventName, final Consumer<T> receiver, final IoFunction<EventValueReader, @Nullable T> valueParser)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default Promise<Void> offEvent(final ActorAddress callee, final String eventName, final Consumer<?> receiver)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default <T> AbortablePromise<T> callWorker(final ClassId classId, final WorkerConfiguration configuration, final String method, final IoConsumer<ArgsWriter> argsWriter, final IoFunction<ReturnValueReader, T> returnValueParser)
    {
        // Although the signature promises an AbortablePromise, the default throws before any
        // promise is created, so there is nothing to abort.
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull <V> ObservePromise<ROptional<V>> observeOptional(final @NotNull ObserveCallParameters callParameters, final GenericReader<V> valueReader)
    {
        // Each observe variant takes ObserveCallParameters plus one GenericReader per type
        // parameter: two for maps and none for the int, long, double and boolean forms. All of
        // them throw by default.
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull <V> ObservePromise<RObject<V>> observeObject(final @NotNull ObserveCallParameters callParameters, final GenericReader<V> valueReader)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull ObservePromise<RInt> observeInt(final @NotNull ObserveCallParameters callParameters)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull ObservePromise<RLong> observeLong(final @NotNull ObserveCallParameters callParameters)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull ObservePromise<RDouble> observeDouble(final @NotNull ObserveCallParameters callParameters)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull ObservePromise<RBoolean> observeBoolean(final @NotNull ObserveCallParameters callParameters)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull <V> ObservePromise<RTree<V>> observeTree(final @NotNull ObserveCallParameters callParameters, final GenericReader<V> valueReader)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull <V> ObservePromise<RList<V>> observeList(final @NotNull ObserveCallParameters callParameters, final GenericReader<V> valueReader)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull <K, V> ObservePromise<RMap<K, V>> observeMap(final @NotNull ObserveCallParameters callParameters, final GenericReader<K> keyReader, final GenericReader<V> valueReader)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull <V> ObservePromise<RListSet<V>> observeListSet(final @NotNull ObserveCallParameters callParameters, final GenericReader<V> valueReader)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default @NotNull <V> ObservePromise<RSet<V>> observeSet(final @NotNull ObserveCallParameters callParameters, final GenericReader<V> valueReader)
    {
        return unsupported();
    }

    Actor currentActor();

    boolean isActorAttached();

    void staticSchedule(@NotNull Runnable runnable);

    @NotNull Uuid staticLogException(@NotNull Throwable throwable);


    @Deprecated(forRemoval = true)
    default Promise<Void> abortWorker(Uuid abortToken, WorkerConfiguration configuration)
    {
        // Like the other legacy defaults, it throws instead of returning a promise.
        return unsupported();
    }


    @Deprecated(forRemoval = true)
    default <T> Promise<Void> upstream(ActorAddress callee, String methodName, IoConsumer<ArgsWriter> argsWriter, IoBiConsumer<T, ReturnValueWriter> itemWriter, Publisher<T> upstreamPublisher, Uuid upstreamId)
    {
        return unsupported();
    }

    @Deprecated(forRemoval = true)
    default <T> Publisher<T> createRemotePublisher(ActorAddress callee, String method, IoConsumer<ArgsWriter> argsWriter, IoFunction<ReturnValueReader, T> returnValueParser)
    {
        return unsupported();
    }


    // --- HELPERS ---


    @Contract(value = "-> fail", pure = true)
    private static <T> T unsupported()
    {
        // The generic return type lets every legacy default write return unsupported() whatever
        // its declared type, and the contract tells analysis tools the call never completes
        // normally.
        throw new UnsupportedOperationException("Legacy API which does no longer need to be implemented");
    }


    // --- SINGLETON CACHE ---


    @EnhancedBySuperJava
    final class Cache
    {
        private Cache()
        {
            // Throwing here, in addition to the constructor being private, also stops
            // instantiation through reflection.
            throw new AssertionError("Cannot be instantiated");
        }

        private static @NotNull StageAccess loadInstance()
        {
            // Fast path: once an instance is stored, no further ServiceLoader lookup happens.
            StageAccess retVal = instance.get();
            if (retVal == null)
            {
                // The lookup uses the class loader of ActorAccess and takes the first provider
                // found. If none exists, an IllegalStateException propagates out of stageAccess()
                // and instance stays null, so a later call tries the lookup again.
                retVal = ServiceLoader.load(StageAccess.class, ActorAccess.class.getClassLoader()).findFirst().orElseThrow(() -> new IllegalStateException("Could not find StageAccess service. Is com.calnolio.actor_stage missing from the module path?"));
                // Two threads can both reach the lookup at the same time. compareAndSet lets only
                // the first one store its result; the loser discards its own instance and adopts
                // the stored one, so every caller sees the same object.
                if (!instance.compareAndSet(null, retVal))
                {
                    retVal = instance.get();
                }
            }
            return retVal;
        }

        /**
         * Starts as null, is set at most once by loadInstance and is never cleared.
         */
        private static final AtomicReference<StageAccess> instance = new AtomicReference<>();
    }
}
