// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.list.IList;

/**
 * Immutable tree node.
 */
public final class ITree<T> implements RTree<T> {
    private final T value;
    private final IList<ITree<T>> children;

    private ITree(final T value, final IList<ITree<T>> children) {
        this.value = value;
        this.children = children;
    }

    public static <T> ITree<T> of(final T value, final IList<ITree<T>> children) {
        return new ITree<>(value, children);
    }

    @Override
    public T value() {
        return value;
    }

    @Override
    public IList<ITree<T>> children() {
        return children;
    }
}
