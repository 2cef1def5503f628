// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long[] getManagedBeamIds() {
        return new long[] {TransactionDetails.BEAM_INFO.beamId().asLong()};
    }

    @Override
    public BeamableDef<?> load(final long beamId) {
        return ScottysAgent.register(TransactionDetails.BEAM_INFO, "TransactionDetails").field(0, "number", Types.LONG)
            .field(0, "write", Types.BOOLEAN).field(0, "startTimeInEpochMillis", Types.LONG)
            .read(TransactionDetails::new).write((details, writer) -> TransactionDetails.$write((TransactionDetails) details, writer));
    }
}
