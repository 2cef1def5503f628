// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty;

/**
 * Identifies a beamable class: {@code (long) vendorId << 32 | classId}.
 */
public final class BeamId {
    public final int vendorId;
    public final int classId;

    public BeamId(final int vendorId, final int classId) {
        this.vendorId = vendorId;
        this.classId = classId;
    }

    public long asLong() {
        return (long) vendorId << 32 | (classId & 0xffffffffL);
    }
}
