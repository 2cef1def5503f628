// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
package com.calnolio.log.records;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.log.SourceSystemID;

import java.io.IOException;
import java.util.Objects;

/**
 * One logged record.
 */
public final class LogRecord extends FacelessBeamableValue {
    public static final BeamInfo<LogRecord> BEAM_INFO = BeamInfo.of(LogRecord.class, 779, 301);

    public enum Severity implements BeamableEnum {
        GREEN_FLAG, YELLOW_FLAG, RED_FLAG;

        public static final BeamInfo<Severity> BEAM_INFO = BeamInfo.ofEnum(Severity.class, 779, 302);

        @Override
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }
    }

    private final Uuid id;
    private final Severity severity;
    private final String message;
    private final SourceSystemID sourceSystemID;

    public LogRecord(final Uuid id, final Severity severity, final String message, final SourceSystemID sourceSystemID) {
        this.id = id;
        this.severity = severity;
        this.message = message;
        this.sourceSystemID = sourceSystemID;
    }

    public Uuid id() {
        return id;
    }

    public Severity severity() {
        return severity;
    }

    public String message() {
        return message;
    }

    public SourceSystemID sourceSystemID() {
        return sourceSystemID;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof LogRecord)) {
            return false;
        }
        final LogRecord other = (LogRecord) o;
        return id.equals(other.id) && severity == other.severity && message.equals(other.message)
            && sourceSystemID.equals(other.sourceSystemID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, severity, message, sourceSystemID);
    }

    public LogRecord(final BeamableObjectReader reader) throws IOException {
        final ValueReader in = reader.position("id");
        id = in.readBeamable(Uuid.class);
        severity = in.readBeamable(Severity.class);
        message = in.readString();
        sourceSystemID = in.readBeamable(SourceSystemID.class);
    }

    public static void $write(final LogRecord record, final ValueWriter writer) throws IOException {
        writer.writeBeamable(record.id).writeBeamable(record.severity).writeString(record.message).writeBeamable(record.sourceSystemID);
    }
}
