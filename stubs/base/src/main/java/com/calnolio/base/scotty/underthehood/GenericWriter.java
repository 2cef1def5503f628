// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

@FunctionalInterface
public interface GenericWriter<T> {
    void write(ValueWriter writer, T value) throws IOException;
}
