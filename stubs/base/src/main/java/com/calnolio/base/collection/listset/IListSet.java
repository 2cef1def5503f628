// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.iterate.ObjectIterator;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Immutable set that keeps the order of its items.
 */
public final class IListSet<T> implements RListSet<T> {
    private final Set<T> items;

    private IListSet(final Set<T> items) {
        this.items = Collections.unmodifiableSet(items);
    }

    public static <T> IListSet<T> ofAll(final Iterable<? extends T> items) {
        final Set<T> set = new LinkedHashSet<>();
        items.forEach(set::add);
        return new IListSet<>(set);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean contains(final T item) {
        return items.contains(item);
    }

    @Override
    public T get(final int index) {
        return List.copyOf(items).get(index);
    }

    @Override
    public ObjectIterator<T> iterator() {
        return ObjectIterator.of(items.iterator());
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
