// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.RCollection;

public interface RIntList extends RCollection {
}
