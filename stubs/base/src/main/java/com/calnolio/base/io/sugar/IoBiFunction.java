// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.io.sugar;

import java.io.IOException;

@FunctionalInterface
public interface IoBiFunction<A, B, R> {
    R apply(A first, B second) throws IOException;
}
