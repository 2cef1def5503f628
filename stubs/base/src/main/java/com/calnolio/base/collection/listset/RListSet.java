// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;

public interface RListSet<T> extends RCollection, ObjectIterable<T> {
    int size();

    boolean contains(T item);

    T get(int index);
}
