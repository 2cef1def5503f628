// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;

/**
 * Base of beamable objects that an objectbase can hold; fields are reached by number.
 */
public abstract class PersistentBeamableValue implements BeamableObject {
    public static final BeamInfo<PersistentBeamableValue> BEAM_INFO = BeamInfo.ofAbstract(PersistentBeamableValue.class, 779, 2);

    protected PersistentBeamableValue() {
    }

    protected PersistentBeamableValue(final BeamableObjectReader reader) {
    }

    protected static int _txn_staticFieldCount() {
        return 0;
    }

    public Object _getFieldValue(final int index) {
        throw new IllegalStateException("no field " + index);
    }

    public void _setFieldValue(final int index, final Object value) {
        throw new IllegalStateException("no field " + index);
    }
}
