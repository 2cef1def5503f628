// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

import java.util.function.Consumer;

/**
 * Immutable solo: it never changes, so listeners are never called.
 */
public final class IObject<T> implements RObject<T> {
    private final T value;

    private IObject(final T value) {
        this.value = value;
    }

    public static <T> IObject<T> of(final T value) {
        return new IObject<>(value);
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public void onChanged(final Consumer<ObjectChangeEvent<T>> listener) {
    }

    @Override
    public void offChanged(final Consumer<ObjectChangeEvent<T>> listener) {
    }
}
