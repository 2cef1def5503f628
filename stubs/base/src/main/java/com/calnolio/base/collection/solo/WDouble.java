// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

public final class WDouble extends WObject<Double> implements RDouble {
    private WDouble(final Double value) {
        super(value);
    }

    public static WDouble of(final Double value) {
        return new WDouble(value);
    }
}
