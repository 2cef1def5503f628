// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.io.particle;

import com.calnolio.base.scotty.underthehood.StreamValueReader;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A tunnel that particles (beamables without their beam id) are read from.
 */
public final class RParticleTunnel implements Closeable {
    private final InputStream stream;
    private final ValueReader reader;

    private RParticleTunnel(final InputStream stream) {
        this.stream = stream;
        this.reader = new StreamValueReader(stream);
    }

    public static RParticleTunnel of(final InputStream stream) {
        return new RParticleTunnel(stream);
    }

    public ValueReader reader() {
        return reader;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
