// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

public interface RLong extends RObject<Long> {
}
