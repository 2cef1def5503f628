// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

/**
 * Registers the defs of the beamables of one module; found by ServiceLoader.
 */
public interface ScottysAgent {
    long[] getManagedBeamIds();

    BeamableDef<?> load(long beamId);

    static int[] splitBeamId(final long beamId) {
        return new int[] {(int) (beamId >>> 32), (int) beamId};
    }

    static <T> BeamableDef<T> register(final BeamInfo<T> beamInfo, final String name) {
        return new BeamableDef<>(beamInfo, name);
    }
}
