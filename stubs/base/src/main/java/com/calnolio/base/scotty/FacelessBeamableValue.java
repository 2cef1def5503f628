// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

/**
 * Base of immutable beamable values that have no identity of their own.
 */
public abstract class FacelessBeamableValue implements DeeplyImmutableBeamable {
    public static final BeamInfo<FacelessBeamableValue> BEAM_INFO = BeamInfo.ofAbstract(FacelessBeamableValue.class, 779, 1);

    protected FacelessBeamableValue() {
    }

    protected FacelessBeamableValue(final BeamableObjectReader reader) {
    }
}
