// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.time;

/**
 * A point in time.
 */
public final class Instant {
    private final java.time.Instant value;

    private Instant(final java.time.Instant value) {
        this.value = value;
    }

    public static Instant now() {
        return new Instant(java.time.Instant.now());
    }

    /**
     * @return the local time of day of this instant
     */
    public LocalTime time() {
        return LocalTime.ofSecondOfDay(value.atZone(java.time.ZoneId.systemDefault()).toLocalTime().toSecondOfDay());
    }
}
