// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

public final class WLong extends WObject<Long> implements RLong {
    private WLong(final Long value) {
        super(value);
    }

    public static WLong of(final Long value) {
        return new WLong(value);
    }
}
