// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.RCollection;
import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;

/**
 * Immutable list of bytes.
 */
public final class IByteList implements RCollection {
    private final byte[] bytes;

    private IByteList(final byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Reads up to maxSize bytes from the tunnel.
     */
    public static IByteList of(final RByteTunnel tunnel, final int maxSize) throws IOException {
        return new IByteList(tunnel.read(maxSize));
    }

    public byte[] toArray() {
        return bytes.clone();
    }
}
