// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.time;

/**
 * A time of day, to the second.
 */
public final class LocalTime implements Comparable<LocalTime> {
    private final int secondOfDay;

    private LocalTime(final int secondOfDay) {
        this.secondOfDay = secondOfDay;
    }

    public static LocalTime of(final int hour, final int minute, final int second) {
        return new LocalTime(java.time.LocalTime.of(hour, minute, second).toSecondOfDay());
    }

    static LocalTime ofSecondOfDay(final int secondOfDay) {
        return new LocalTime(secondOfDay);
    }

    public boolean isAfter(final LocalTime other) {
        return compareTo(other) > 0;
    }

    /**
     * The time from this time of day until the other one, negative if the other one is earlier.
     */
    public Duration until(final LocalTime other) {
        return new Duration(other.secondOfDay - secondOfDay);
    }

    @Override
    public int compareTo(final LocalTime other) {
        return Integer.compare(secondOfDay, other.secondOfDay);
    }
}
