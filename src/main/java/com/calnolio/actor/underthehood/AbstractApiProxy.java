/*
 * Base for proxies that turn API methods into operations on a ProxyContext. Each protected helper
 * builds or receives the full operation id and delegates to the matching context method, so
 * subclasses only pick an id, an args writer and a reader. The context is either requested from
 * StageAccess for a target address or taken from a parent proxy. Sub-API proxies therefore share
 * their parent's context and target, differing only in operation prefix. The target address is
 * cached from the context at construction.
 */
package com.calnolio.actor.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor._stageintegration.ProxyContext;
import com.calnolio.actor._stageintegration.StageAccess;
import com.calnolio.actor.api.Api;
import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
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
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of the api proxies; operations are forwarded to a
 * {@link ProxyContext}.
 */
@EnhancedBySuperJava
public abstract class AbstractApiProxy implements Api {
  @Deprecated(forRemoval = true)
  protected static final ActorAddress WORKER_ADDRESS = ActorAddress.of(0);

  /**
   * Every operation of this proxy, and of any sub-proxy built from it, is sent through this one
   * context.
   */
  @NotNull private final ProxyContext context;
  /**
   * Empty for top-level actor proxies. Otherwise it is joined with "/" in front of each local
   * operation id.
   */
  @NotNull private final String operationPrefix;

  /**
   * Read from the context so that ObserveCallParameters built by subclasses name the same target
   * the context sends to.
   */
  protected final ActorAddress targetAddress;

  protected AbstractApiProxy(ActorAddress targetAddress, String operationPrefix) {
    // Each call of this constructor asks the stage for a new context for the address.
    this(StageAccess.stageAccess().createProxy(targetAddress), operationPrefix);
  }

  protected AbstractApiProxy(@NotNull AbstractApiProxy parentProxy, @NotNull String operationPrefix) {
    // Only the context is inherited, not the parent's prefix, so the caller passes the complete
    // prefix, for example "779,4890/500".
    this(parentProxy.context, operationPrefix);
  }

  AbstractApiProxy(@NotNull ProxyContext context, @NotNull String operationPrefix) {
    this.context = context;
    this.operationPrefix = operationPrefix;
    // Every constructor ends here; targetAddress is only valid once context is assigned.
    targetAddress = context.getTargetAddress();
  }

  protected final <T> Promise<T> call(
      String operationId,
      IoConsumer<ArgsWriter> argsWriter,
      IoFunction<ReturnValueReader, @Nullable T> returnValueReader) {
    // One-shot request. The prefix is applied here, so subclasses pass only the local id.
    return context.call(createOperationId(operationId), argsWriter, returnValueReader);
  }

  protected final <T> Promise<Void> onEvent(
      String operationId,
      Consumer<T> consumer,
      IoFunction<EventValueReader, @Nullable T> returnValueReader) {
    // Registers an event consumer. offEvent derives the id the same way, so removing a consumer
    // takes the same local id used when adding it.
    return context.onEvent(createOperationId(operationId), consumer, returnValueReader);
  }

  protected final Promise<Void> offEvent(String operationId, Consumer<?> consumer) {
    return context.offEvent(createOperationId(operationId), consumer);
  }

  protected final <V> ObservePromise<ROptional<V>> registerObservableOptional(
      ObserveCallParameters callParameters,
      GenericReader<V> returnValueReader) {
    // Unlike call and onEvent, the observe helpers apply no prefix. The ObserveCallParameters must
    // already carry the full id, which is why subclasses call createOperationId themselves.
    return context.observeOptional(callParameters, returnValueReader);
  }

  protected final <V> ObservePromise<RObject<V>> registerObservableObject(
      ObserveCallParameters callParameters,
      GenericReader<V> returnValueReader) {
    return context.observeObject(callParameters, returnValueReader);
  }

  /**
   * The int, long, double and boolean variants take no reader, unlike the generic variants.
   */
  protected final ObservePromise<RInt> registerObservableInt(ObserveCallParameters callParameters) {
    return context.observeInt(callParameters);
  }

  protected final ObservePromise<RLong> registerObservableLong(ObserveCallParameters callParameters) {
    return context.observeLong(callParameters);
  }

  protected final ObservePromise<RDouble> registerObservableDouble(ObserveCallParameters callParameters) {
    return context.observeDouble(callParameters);
  }

  protected final ObservePromise<RBoolean> registerObservableBoolean(ObserveCallParameters callParameters) {
    return context.observeBoolean(callParameters);
  }

  protected final <V> ObservePromise<RTree<V>> registerObservableTree(
      ObserveCallParameters callParameters,
      GenericReader<V> returnValueReader) {
    return context.observeTree(callParameters, returnValueReader);
  }

  protected final <V> ObservePromise<RList<V>> registerObservableList(
      ObserveCallParameters callParameters,
      GenericReader<V> returnValueReader) {
    return context.observeList(callParameters, returnValueReader);
  }

  protected final <K, V> ObservePromise<RMap<K, V>> registerObservableMap(
      ObserveCallParameters callParameters,
      GenericReader<K> keyReader,
      GenericReader<V> valueReader) {
    // Maps need separate readers for keys and values.
    return context.observeMap(callParameters, keyReader, valueReader);
  }

  protected final <V> ObservePromise<RListSet<V>> registerObservableListSet(
      ObserveCallParameters callParameters,
      GenericReader<V> reader) {
    return context.observeListSet(callParameters, reader);
  }

  protected final <V> ObservePromise<RSet<V>> registerObservableSet(
      ObserveCallParameters callParameters,
      GenericReader<V> reader) {
    return context.observeSet(callParameters, reader);
  }

  @Deprecated(forRemoval = true)
  protected final <T> AbortablePromise<T> callWorker(
      ClassId classId,
      WorkerConfiguration config,
      String operationId,
      IoConsumer<ArgsWriter> argsWriter,
      IoFunction<ReturnValueReader, @Nullable T> returnValueReader) {
    // This deprecated overload creates a new worker proxy through StageAccess on every call
    // instead of using this proxy's context. The id still receives this proxy's prefix.
    return StageAccess.stageAccess().createWorkerProxy(classId, config)
        .callWorker(createOperationId(operationId), argsWriter, returnValueReader);
  }

  protected final <T> AbortablePromise<T> callWorker(
      @NotNull String operationId,
      @NotNull IoConsumer<ArgsWriter> argsWriter,
      @Nullable IoFunction<ReturnValueReader, @Nullable T> returnValueReader) {
    // Goes through this proxy's own context; the reader may be null.
    return context.callWorker(createOperationId(operationId), argsWriter, returnValueReader);
  }

  protected final <T> Promise<Void> upstream(
      String operationId,
      IoConsumer<ArgsWriter> argsWriter,
      IoBiConsumer<T, ReturnValueWriter> returnValueWriter,
      Publisher<T> publisher,
      Uuid uuid) {
    // Sends the publisher's values upstream, each written with returnValueWriter; the uuid is
    // passed through as given.
    return context.upstream(createOperationId(operationId), argsWriter, returnValueWriter, publisher, uuid);
  }

  @Deprecated(forRemoval = true)
  protected final <T> Publisher<T> createRemotePublisher(
      ActorAddress actorAddress,
      String operationId,
      IoConsumer<ArgsWriter> argsWriter,
      IoFunction<ReturnValueReader, T> returnValueReader) {
    // The address argument is only checked against this proxy's target. A mismatch fails the
    // argument check before anything reaches the context.
    Checks.checkArgument(this.targetAddress.equals(actorAddress), "actorAddress does not match the targetAddress of the proxy");
    return context.createRemotePublisher(createOperationId(operationId), argsWriter, returnValueReader);
  }

  protected final <T> Publisher<T> createRemotePublisher(
      @NotNull String operationId,
      @NotNull IoConsumer<ArgsWriter> argsWriter,
      @NotNull IoFunction<ReturnValueReader, T> returnValueReader) {
    return context.createRemotePublisher(createOperationId(operationId), argsWriter, returnValueReader);
  }

  protected final String createOperationId(String operationInParent) {
    // The separator is added only when the prefix is non-empty: prefix "" with "779,4890/1" gives
    // "779,4890/1", and prefix "779,4890/500" with "2" gives "779,4890/500/2".
    return operationPrefix + (operationPrefix.isEmpty() ? "" : "/") + operationInParent;
  }
}
