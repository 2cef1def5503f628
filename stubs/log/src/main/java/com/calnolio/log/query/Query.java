// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
package com.calnolio.log.query;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.log.records.LogRecord;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * A filter on log records: a lowest severity and a text that the message contains, each optional.
 */
public final class Query extends FacelessBeamableValue {
    public static final BeamInfo<Query> BEAM_INFO = BeamInfo.of(Query.class, 779, 303);

    @Nullable
    private final LogRecord.Severity minimumSeverity;
    @Nullable
    private final String text;

    private Query(@Nullable final LogRecord.Severity minimumSeverity, @Nullable final String text) {
        this.minimumSeverity = minimumSeverity;
        this.text = text;
    }

    public static Query of(@Nullable final LogRecord.Severity minimumSeverity, @Nullable final String text) {
        return new Query(minimumSeverity, text);
    }

    public boolean matches(final LogRecord record) {
        return (minimumSeverity == null || record.severity().compareTo(minimumSeverity) >= 0)
            && (text == null || record.message().contains(text));
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    public Query(final BeamableObjectReader reader) throws IOException {
        final ValueReader in = reader.position("minimumSeverity");
        minimumSeverity = in.readBeamable(LogRecord.Severity.class);
        text = in.readString();
    }

    public static void $write(final Query query, final ValueWriter writer) throws IOException {
        writer.writeBeamable(query.minimumSeverity).writeString(query.text);
    }
}
