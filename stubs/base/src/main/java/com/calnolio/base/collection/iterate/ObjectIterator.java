// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.iterate;

import java.util.Iterator;

public interface ObjectIterator<T> extends Iterator<T> {
    static <T> ObjectIterator<T> of(final Iterator<T> iterator) {
        return new ObjectIterator<>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return iterator.next();
            }
        };
    }
}
