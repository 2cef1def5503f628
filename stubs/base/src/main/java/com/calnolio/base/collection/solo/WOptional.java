// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

public final class WOptional<T> extends WObject<T> implements ROptional<T> {
    private WOptional(final T value) {
        super(value);
    }

    public static <T> WOptional<T> of(final T value) {
        return new WOptional<>(value);
    }
}
