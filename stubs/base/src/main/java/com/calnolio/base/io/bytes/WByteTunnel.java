// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.io.bytes;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A tunnel that bytes are written to.
 */
public final class WByteTunnel implements Closeable {
    private final OutputStream out;

    private WByteTunnel(final OutputStream out) {
        this.out = out;
    }

    public static WByteTunnel of(final OutputStream out) {
        return new WByteTunnel(out);
    }

    public void write(final ByteBuffer bytes) throws IOException {
        final byte[] chunk = new byte[bytes.remaining()];
        bytes.get(chunk);
        out.write(chunk);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
