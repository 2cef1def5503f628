// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;

public interface RList<T> extends RCollection, ObjectIterable<T> {
    int size();

    T get(int index);

    default boolean isEmpty() {
        return size() == 0;
    }
}
