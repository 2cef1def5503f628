// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;

/**
 * Handed to the reading constructor of a beamable: its fields are read in order.
 */
public final class BeamableObjectReader {
    private final BeamableDef<?> def;
    private final ValueReader in;

    BeamableObjectReader(final BeamableDef<?> def, final ValueReader in) {
        this.def = def;
        this.in = in;
    }

    /**
     * Hands back the reader, positioned at the given field.
     */
    public ValueReader position(final String field) throws IOException {
        if (!def.hasField(field)) {
            throw new IOException(def.name + " has no field " + field);
        }
        return in;
    }

    public void validate(final Object object, final BeamInfo<?> info) {
        info.validate(object);
    }
}
