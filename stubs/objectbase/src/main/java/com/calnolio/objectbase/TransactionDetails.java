// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * A running transaction: its number, whether it writes, and when it started.
 */
public final class TransactionDetails extends FacelessBeamableValue {
    public static final BeamInfo<TransactionDetails> BEAM_INFO = BeamInfo.of(TransactionDetails.class, 779, 400);

    private final long number;
    private final boolean write;
    private final long startTimeInEpochMillis;

    public TransactionDetails(final long number, final boolean write, final long startTimeInEpochMillis) {
        this.number = number;
        this.write = write;
        this.startTimeInEpochMillis = startTimeInEpochMillis;
    }

    public boolean isWrite() {
        return write;
    }

    public long startTimeInEpochMillis() {
        return startTimeInEpochMillis;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof TransactionDetails)) {
            return false;
        }
        final TransactionDetails other = (TransactionDetails) o;
        return number == other.number && write == other.write && startTimeInEpochMillis == other.startTimeInEpochMillis;
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, write, startTimeInEpochMillis);
    }

    TransactionDetails(final BeamableObjectReader reader) throws IOException {
        final ValueReader in = reader.position("number");
        number = in.readLong();
        write = in.readBoolean();
        startTimeInEpochMillis = in.readLong();
    }

    static void $write(final TransactionDetails details, final ValueWriter writer) throws IOException {
        writer.writeLong(details.number).writeBoolean(details.write).writeLong(details.startTimeInEpochMillis);
    }
}
