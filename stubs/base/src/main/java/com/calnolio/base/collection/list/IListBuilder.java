// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.List;

public final class IListBuilder<T> {
    private final List<T> items = new ArrayList<>();

    public static <T> IListBuilder<T> of() {
        return new IListBuilder<>();
    }

    public IListBuilder<T> inject(final T item) {
        items.add(item);
        return this;
    }

    public IList<T> build() {
        return IList.ofAll(items);
    }
}
