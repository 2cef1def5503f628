// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
package com.calnolio.log;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

/**
 * Names the system that logged a record.
 */
public final class SourceSystemID extends FacelessBeamableValue {
    public static final BeamInfo<SourceSystemID> BEAM_INFO = BeamInfo.of(SourceSystemID.class, 779, 300);

    private final String name;

    private SourceSystemID(final String name) {
        this.name = name;
    }

    public static SourceSystemID of(final String name) {
        return new SourceSystemID(name);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof SourceSystemID && name.equals(((SourceSystemID) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    SourceSystemID(final BeamableObjectReader reader) throws IOException {
        this(reader.position("name").readString());
    }

    static void $write(final SourceSystemID id, final ValueWriter writer) throws IOException {
        writer.writeString(id.name);
    }
}
