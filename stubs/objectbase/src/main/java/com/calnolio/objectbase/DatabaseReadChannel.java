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

        CorruptCommitEvent(final FilePath file) {
            this.file = file;
        }

        public FilePath file() {
            return file;
        }
    }

    @FunctionalInterface
    public interface CorruptCommitEventListener {
        void corruptCommit(CorruptCommitEvent event);
    }
}
