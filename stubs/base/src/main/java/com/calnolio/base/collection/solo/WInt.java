// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

public final class WInt extends WObject<Integer> implements RInt {
    private WInt(final Integer value) {
        super(value);
    }

    public static WInt of(final Integer value) {
        return new WInt(value);
    }
}
