// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.RCollection;

import java.util.function.Consumer;

/**
 * A solo: holds one value and tells its listeners when it changes.
 */
public interface RObject<T> extends RCollection {
    T get();

    void onChanged(Consumer<ObjectChangeEvent<T>> listener);

    void offChanged(Consumer<ObjectChangeEvent<T>> listener);
}
