// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.io.bytes;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * A tunnel that bytes are read from.
 */
public final class RByteTunnel implements Closeable {
    private final PushbackInputStream in;
    private boolean open = true;

    private RByteTunnel(final InputStream in) {
        this.in = new PushbackInputStream(in, 1);
    }

    public static RByteTunnel of(final InputStream in) {
        return new RByteTunnel(in);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Tells whether another byte can be read.
     */
    public boolean available() throws IOException {
        final int next = in.read();
        if (next < 0) {
            return false;
        }
        in.unread(next);
        return true;
    }

    /**
     * Reads up to maxSize bytes.
     */
    public byte[] read(final int maxSize) throws IOException {
        return in.readNBytes(maxSize);
    }

    @Override
    public void close() throws IOException {
        open = false;
        in.close();
    }
}
