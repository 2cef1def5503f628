// Stand-in for com.calnolio.file (the maker's library, not to be had): written from what its callers call.
package com.calnolio.file;

import java.nio.file.Path;

/**
 * Path of a file.
 */
public final class FilePath {
    private final Path path;

    private FilePath(final Path path) {
        this.path = path;
    }

    public static FilePath of(final Path path) {
        return new FilePath(path);
    }

    public Path toPath() {
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
