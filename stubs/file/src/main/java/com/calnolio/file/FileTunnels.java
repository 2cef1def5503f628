// Stand-in for com.calnolio.file (the maker's library, not to be had): written from what its callers call.
package com.calnolio.file;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

/**
 * Opens byte tunnels on files.
 */
public final class FileTunnels {
    private FileTunnels() {
    }

    public static RByteTunnel read(final FilePath file) throws OpenTunnelFailedException {
        try {
            return RByteTunnel.of(Files.newInputStream(file.toPath()));
        } catch (final NoSuchFileException e) {
            throw new OpenTunnelFailedException(OpenTunnelFailedException.Reason.NOT_FOUND, "File not found: " + file, e);
        } catch (final IOException e) {
            throw new OpenTunnelFailedException(OpenTunnelFailedException.Reason.UNEXPECTED_IO_EXCEPTION, "Cannot read " + file, e);
        }
    }

    public static WByteTunnel create(final FilePath file, final ShallOverwriteFileCallback overwrite) throws OpenTunnelFailedException {
        if (Files.exists(file.toPath()) && !overwrite.shallOverwrite(file)) {
            throw new OpenTunnelFailedException(OpenTunnelFailedException.Reason.ALREADY_EXISTS, "File exists: " + file, null);
        }
        try {
            return WByteTunnel.of(Files.newOutputStream(file.toPath()));
        } catch (final NoSuchFileException e) {
            throw new OpenTunnelFailedException(OpenTunnelFailedException.Reason.NOT_FOUND, "Directory not found: " + file, e);
        } catch (final IOException e) {
            throw new OpenTunnelFailedException(OpenTunnelFailedException.Reason.UNEXPECTED_IO_EXCEPTION, "Cannot write " + file, e);
        }
    }
}
