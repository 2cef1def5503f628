// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection;

/**
 * Read-only view of a collection or solo.
 */
public interface RCollection {
}
