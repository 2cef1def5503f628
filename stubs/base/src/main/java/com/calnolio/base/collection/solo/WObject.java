// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Writable solo.
 */
public class WObject<T> implements RObject<T> {
    private final List<Consumer<ObjectChangeEvent<T>>> listeners = new CopyOnWriteArrayList<>();
    private T value;

    protected WObject(final T value) {
        this.value = value;
    }

    public static <T> WObject<T> of(final T value) {
        return new WObject<>(value);
    }

    @Override
    public T get() {
        return value;
    }

    /**
     * Sets the value and tells the listeners, if it changed.
     */
    public void set(final T newValue) {
        final T oldValue = value;
        value = newValue;
        if (!Objects.equals(oldValue, newValue)) {
            final ObjectChangeEvent<T> event = new ObjectChangeEvent<>(newValue);
            listeners.forEach(listener -> listener.accept(event));
        }
    }

    @Override
    public void onChanged(final Consumer<ObjectChangeEvent<T>> listener) {
        listeners.add(listener);
    }

    @Override
    public void offChanged(final Consumer<ObjectChangeEvent<T>> listener) {
        listeners.remove(listener);
    }
}
