// Stand-in for com.calnolio.file (the maker's library, not to be had): written from what its callers call.
package com.calnolio.file;

/**
 * Decides whether an existing file is overwritten.
 */
@FunctionalInterface
public interface ShallOverwriteFileCallback {
    ShallOverwriteFileCallback OVERWRITE = file -> true;

    boolean shallOverwrite(FilePath file);
}
