// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty;

/**
 * A value that scotty can write and read back through the def registered for its beam id.
 */
public interface Beamable {
    BeamId beamId();
}
