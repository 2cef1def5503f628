// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
package com.calnolio.log;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.Uuid;
import com.calnolio.log.records.LogRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A log: each record is kept in memory, where {@link #records()} finds it.
 */
public final class Log {
    private static final List<LogRecord> RECORDS = new CopyOnWriteArrayList<>();

    private final SourceSystemID source;

    private Log(final SourceSystemID source) {
        this.source = source;
    }

    public static Log of(final SourceSystemID source) {
        return new Log(source);
    }

    /**
     * @return all records logged so far, the oldest first
     */
    public static IList<LogRecord> records() {
        return IList.ofAll(RECORDS);
    }

    public Uuid green(final String message) {
        return store(LogRecord.Severity.GREEN_FLAG, message);
    }

    public Uuid yellow(final String message) {
        return store(LogRecord.Severity.YELLOW_FLAG, message);
    }

    public Uuid yellow(final String message, final Throwable cause) {
        return store(LogRecord.Severity.YELLOW_FLAG, message + "\n" + stackTrace(cause));
    }

    public Uuid red(final String message) {
        return store(LogRecord.Severity.RED_FLAG, message);
    }

    public Uuid red(final String message, final Throwable cause) {
        return store(LogRecord.Severity.RED_FLAG, message + "\n" + stackTrace(cause));
    }

    private Uuid store(final LogRecord.Severity severity, final String message) {
        final Uuid id = Uuid.random();
        RECORDS.add(new LogRecord(id, severity, message, source));
        return id;
    }

    private static String stackTrace(final Throwable cause) {
        final StringWriter buffer = new StringWriter();
        cause.printStackTrace(new PrintWriter(buffer));
        return buffer.toString();
    }
}
