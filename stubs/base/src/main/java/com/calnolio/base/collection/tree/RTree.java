// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.list.RList;

/**
 * A node with a value and child nodes.
 */
public interface RTree<T> extends RCollection {
    T value();

    RList<? extends RTree<T>> children();
}
