// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Writable list.
 */
public final class WList<T> implements RList<T> {
    private final List<T> items = new ArrayList<>();

    public static <T> WList<T> of() {
        return new WList<>();
    }

    public WList<T> inject(final T item) {
        items.add(item);
        return this;
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T get(final int index) {
        return items.get(index);
    }

    @Override
    public ObjectIterator<T> iterator() {
        return ObjectIterator.of(items.iterator());
    }
}
