// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

/**
 * Base of persistent beamable values that never change.
 */
public abstract class PersistentDeeplyImmutableBeamableValue extends PersistentBeamableValue implements DeeplyImmutableBeamable {
    public static final BeamInfo<PersistentDeeplyImmutableBeamableValue> BEAM_INFO =
        BeamInfo.ofAbstract(PersistentDeeplyImmutableBeamableValue.class, 779, 3);

    protected PersistentDeeplyImmutableBeamableValue() {
    }

    protected PersistentDeeplyImmutableBeamableValue(final BeamableObjectReader reader) {
        super(reader);
    }

    protected static int _txn_staticFieldCount() {
        return PersistentBeamableValue._txn_staticFieldCount();
    }
}
