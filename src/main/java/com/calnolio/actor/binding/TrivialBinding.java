/*
 * Wraps an already available collection as a binding whose state is SYNCHRONIZED from the start,
 * so asPromise resolves at once with the collection.
 */
package com.calnolio.actor.binding;

import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.IObject;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public final class TrivialBinding<T extends RCollection> implements Binding<T> {

  /**
   * This class never updates the holder, so listeners registered through stateAsSolo get no change
   * events from it.
   */
  private final IObject<State> stateHolder = IObject.of(State.SYNCHRONIZED);

  private final T collection;

  public static <T extends RCollection> TrivialBinding<T> of(T collection) {
    return new TrivialBinding<>(collection);
  }

  private TrivialBinding(T collection) {
    this.collection = collection;
  }

  @Override
  public T value() {
    return collection;
  }

  @Override
  public State state() {
    return stateHolder.get();
  }

  @Override
  public RObject<State> stateAsSolo() {
    return stateHolder;
  }


}
