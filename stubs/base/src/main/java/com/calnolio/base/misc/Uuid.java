// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.UUID;

/**
 * A random 128 bit id.
 */
public final class Uuid extends FacelessBeamableValue {
    public static final BeamInfo<Uuid> BEAM_INFO = BeamInfo.of(Uuid.class, 779, 103);

    private final UUID value;

    private Uuid(final UUID value) {
        this.value = value;
    }

    public static Uuid random() {
        return new Uuid(UUID.randomUUID());
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Uuid && value.equals(((Uuid) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }

    public Uuid(final BeamableObjectReader reader) throws IOException {
        super(reader);
        final ValueReader in = reader.position("mostSignificantBits");
        value = new UUID(in.readLong(), in.readLong());
    }

    public static void $write(final Uuid uuid, final ValueWriter writer) throws IOException {
        writer.writeLong(uuid.value.getMostSignificantBits()).writeLong(uuid.value.getLeastSignificantBits());
    }
}
