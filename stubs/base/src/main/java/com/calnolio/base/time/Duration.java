// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.time;

/**
 * A span of time in seconds.
 */
public final class Duration {
    private final long seconds;

    Duration(final long seconds) {
        this.seconds = seconds;
    }

    /**
     * @return the whole span in seconds
     */
    public long total() {
        return seconds;
    }
}
