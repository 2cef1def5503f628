/*
 * Receiving-side interface: operations are registered under an operation id with a callback that
 * reads the call's arguments and produces the result. Plain calls and upstream return a
 * CallResult, downstream returns a DownstreamResult, and observables return an ObservePromise of
 * the matching reactive type. Every inject method answers with a Promise<Void> for the
 * registration. Upstream callbacks also receive an ActorAddress alongside the ArgsReader.
 * createRemotePublisher takes the target address and call uuid explicitly and no args writer.
 */
package com.calnolio.actor.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.underthehood.reader.ArgsReader;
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
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Generic observe injectors need a GenericWriter per element type to serialize values; the
 * primitive ones do not.
 */
@EnhancedBySuperJava
public interface ActorApiContext {
  <T> Promise<Void> injectOperation(
      String operationId,
      IoFunction<ArgsReader, CallResult<T>> callback);

  /**
   * The int, long, double and boolean injectors take only the id and callback, since their element
   * type is fixed.
   */
  Promise<Void> injectObserveIntOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RInt>> callback);

  Promise<Void> injectObserveLongOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RLong>> callback);

  Promise<Void> injectObserveDoubleOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RDouble>> callback);

  Promise<Void> injectObserveBooleanOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RBoolean>> callback);

  <T> Promise<Void> injectObserveObjectOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RObject<T>>> callback,
      GenericWriter<T> writer);

  <T> Promise<Void> injectObserveOptionalOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<ROptional<T>>> callback,
      GenericWriter<T> writer);

  <T> Promise<Void> injectObserveListOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RList<T>>> callback,
      GenericWriter<T> writer);

  <T> Promise<Void> injectObserveTreeOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RTree<T>>> callback,
      GenericWriter<T> writer);

  <T> Promise<Void> injectObserveSetOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RSet<T>>> callback,
      GenericWriter<T> writer);

  <K, V> Promise<Void> injectObserveMapOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RMap<K, V>>> callback,
      GenericWriter<K> keyWriter,
      GenericWriter<V> valueWriter);

  <T> Promise<Void> injectObserveListSetOperation(
      String operationId,
      IoFunction<ArgsReader, ObservePromise<RListSet<T>>> callback,
      GenericWriter<T> writer);

  <T> Promise<Void> injectDownstream(
      String operationId,
      IoFunction<ArgsReader, DownstreamResult<T>> callback);

  <T> Promise<Void> injectUpstream(
      String operationId,
      IoBiFunction<ActorAddress, ArgsReader, CallResult<T>> callback);

  <T> Publisher<T> createRemotePublisher(
      ActorAddress targetAddress,
      Uuid callUid,
      String operationId,
      IoFunction<ReturnValueReader, T> returnValueReader);

  /**
   * Unlike the inject methods, this returns nothing. The writer receives values typed as Object,
   * so it must cast to the event type itself.
   */
  void injectEventValueWriter(String operationId, IoBiConsumer<Object, EventValueWriter> eventValueWriter);
}
