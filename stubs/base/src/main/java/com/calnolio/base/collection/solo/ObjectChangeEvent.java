// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

/**
 * Fired by a solo when its value changes.
 */
public final class ObjectChangeEvent<T> {
    private final T newValue;

    public ObjectChangeEvent(final T newValue) {
        this.newValue = newValue;
    }

    public T newValue() {
        return newValue;
    }
}
