// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
package com.calnolio.log;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.log.query.Query;
import com.calnolio.log.records.LogRecord;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long[] getManagedBeamIds() {
        return new long[] {SourceSystemID.BEAM_INFO.beamId().asLong(), LogRecord.BEAM_INFO.beamId().asLong(),
            LogRecord.Severity.BEAM_INFO.beamId().asLong(), Query.BEAM_INFO.beamId().asLong()};
    }

    @Override
    public BeamableDef<?> load(final long beamId) {
        switch (ScottysAgent.splitBeamId(beamId)[1]) {
            case 300:
                return ScottysAgent.register(SourceSystemID.BEAM_INFO, "SourceSystemID").field(0, "name", Types.STRING)
                    .read(SourceSystemID::new).write((id, writer) -> SourceSystemID.$write((SourceSystemID) id, writer));
            case 301:
                return ScottysAgent.register(LogRecord.BEAM_INFO, "LogRecord").field(0, "id", Uuid.BEAM_INFO.type)
                    .field(0, "severity", LogRecord.Severity.BEAM_INFO.type).field(0, "message", Types.STRING)
                    .field(0, "sourceSystemID", SourceSystemID.BEAM_INFO.type)
                    .read(LogRecord::new).write((record, writer) -> LogRecord.$write((LogRecord) record, writer));
            case 302:
                return ScottysAgent.register(LogRecord.Severity.BEAM_INFO, "LogRecord$Severity");
            case 303:
                return ScottysAgent.register(Query.BEAM_INFO, "Query").field(0, "minimumSeverity", LogRecord.Severity.BEAM_INFO.type)
                    .field(0, "text", Types.STRING).read(Query::new).write((query, writer) -> Query.$write((Query) query, writer));
            default:
                return null;
        }
    }
}
