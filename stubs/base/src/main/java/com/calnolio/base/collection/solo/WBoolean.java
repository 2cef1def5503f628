// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

public final class WBoolean extends WObject<Boolean> implements RBoolean {
    private WBoolean(final Boolean value) {
        super(value);
    }

    public static WBoolean of(final Boolean value) {
        return new WBoolean(value);
    }
}
