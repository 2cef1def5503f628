// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

import com.calnolio.file.FilePath;

/**
 * Reads the committed states of an objectbase.
 */
public final class DatabaseReadChannel {
    private DatabaseReadChannel() {
    }

    /**
     * A commit file that could not be read.
     */
    public static final class CorruptCommitEvent {
        private final FilePath file;
        private final Exception cause;

        CorruptCommitEvent(final FilePath file, final Exception cause) {
            this.file = file;
            this.cause = cause;
        }

        public FilePath file() {
            return file;
        }

        public Exception cause() {
            return cause;
        }
    }

    @FunctionalInterface
    public interface CorruptCommitEventListener {
        void corruptCommit(CorruptCommitEvent event);
    }
}
