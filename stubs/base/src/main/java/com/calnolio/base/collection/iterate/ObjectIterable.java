// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.iterate;

import java.util.List;

public interface ObjectIterable<T> extends Iterable<T> {
    @Override
    ObjectIterator<T> iterator();

    @SafeVarargs
    static <T> ObjectIterable<T> of(final T... items) {
        final List<T> list = List.of(items);
        return () -> ObjectIterator.of(list.iterator());
    }
}
