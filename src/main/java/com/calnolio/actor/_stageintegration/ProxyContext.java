/*
 * Contract for the calls a proxy makes to reach the target actor at getTargetAddress. Each
 * operation is named by a string opId. Arguments go out through an ArgsWriter callback, and
 * results, events and streamed values come back through reader callbacks. call and callWorker
 * return promises, the worker variant an abortable one. onEvent and offEvent add and remove event
 * listeners, the observe methods return ObservePromises of reactive collections and single values,
 * and upstream and createRemotePublisher carry publisher values in each direction.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.actor.underthehood.reader.EventValueReader;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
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

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.OverrideOnly
@EnhancedBySuperJava
public interface ProxyContext {
    @NotNull
    ActorAddress getTargetAddress();

    /**
     * returnValueReader is nullable, and the reader itself may produce null as the result.
     */
    @NotNull
    <T> Promise<T> call(@NotNull String opId, @NotNull IoConsumer<ArgsWriter> argsWriter,
                        @Nullable IoFunction<ReturnValueReader, @Nullable T> returnValueReader);

    /**
     * Same parameters as call, but the result is an AbortablePromise, the type
     * ActorAccess.registerAbortablePromise records in an actor's abortable set.
     */
    @NotNull
    <T> AbortablePromise<T> callWorker(@NotNull String opId, @NotNull IoConsumer<ArgsWriter> argsWriter,
                                       @Nullable IoFunction<ReturnValueReader, @Nullable T> returnValueReader);

    /**
     * For each incoming event, eventValueReader produces the T that is passed to listener. The
     * returned promise carries no value.
     */
    @NotNull
    <T> Promise<Void> onEvent(@NotNull String opId, @NotNull Consumer<T> listener,
                              @NotNull IoFunction<EventValueReader, @Nullable T> eventValueReader);

    /**
     * Takes the listener as Consumer<?>, so the event type used with onEvent need not be repeated.
     */
    @NotNull
    Promise<Void> offEvent(@NotNull String opId, @NotNull Consumer<?> listener);

    /**
     * Observe methods for generic containers take one GenericReader per type parameter, so
     * observeMap takes two (keys and values). The int, long, double and boolean variants take
     * none.
     */
    @NotNull
    <V> ObservePromise<ROptional<V>> observeOptional(@NotNull ObserveCallParameters p,
                                                     @NotNull GenericReader<V> valueReader);

    @NotNull
    <V> ObservePromise<RObject<V>> observeObject(@NotNull ObserveCallParameters p,
                                                 @NotNull GenericReader<V> valueReader);

    @NotNull
    ObservePromise<RInt> observeInt(@NotNull ObserveCallParameters p);

    @NotNull
    ObservePromise<RLong> observeLong(@NotNull ObserveCallParameters p);

    @NotNull
    ObservePromise<RDouble> observeDouble(@NotNull ObserveCallParameters p);

    @NotNull
    ObservePromise<RBoolean> observeBoolean(@NotNull ObserveCallParameters p);

    @NotNull
    <V> ObservePromise<RTree<V>> observeTree(@NotNull ObserveCallParameters p,
                                             @NotNull GenericReader<V> valueReader);

    @NotNull
    <V> ObservePromise<RList<V>> observeList(@NotNull ObserveCallParameters p,
                                             @NotNull GenericReader<V> valueReader);

    @NotNull
    <K, V> ObservePromise<RMap<K, V>> observeMap(@NotNull ObserveCallParameters p,
                                                 @NotNull GenericReader<K> keyReader,
                                                 @NotNull GenericReader<V> valueReader);

    @NotNull
    <V> ObservePromise<RListSet<V>> observeListSet(@NotNull ObserveCallParameters p,
                                                   @NotNull GenericReader<V> valueReader);

    @NotNull
    <V> ObservePromise<RSet<V>> observeSet(@NotNull ObserveCallParameters p,
                                           @NotNull GenericReader<V> valueReader);

    /**
     * Sends values from a local publisher to the target, with argsWriter writing the call
     * arguments and valueWriter writing each value. The caller supplies id as a Uuid.
     */
    @NotNull
    <T> Promise<Void> upstream(@NotNull String opId, @NotNull IoConsumer<ArgsWriter> argsWriter,
                               @NotNull IoBiConsumer<T, ReturnValueWriter> valueWriter,
                               @NotNull Publisher<T> publisher, @NotNull Uuid id);

    /**
     * The opposite direction to upstream: returns a Publisher whose values are read from the
     * target with valueReader. Unlike call's reader, this one is not nullable.
     */
    @NotNull
    <T> Publisher<T> createRemotePublisher(@NotNull String opId, @NotNull IoConsumer<ArgsWriter> argsWriter,
                                           @NotNull IoFunction<ReturnValueReader, T> valueReader);
}
