// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.io.sugar;

import java.io.IOException;

@FunctionalInterface
public interface IoConsumer<T> {
    void accept(T value) throws IOException;
}
