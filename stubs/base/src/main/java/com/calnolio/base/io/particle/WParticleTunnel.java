// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.io.particle;

import com.calnolio.base.scotty.underthehood.StreamValueWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A tunnel that particles (beamables without their beam id) are written to.
 */
public final class WParticleTunnel implements Closeable {
    private final OutputStream stream;
    private final ValueWriter writer;

    private WParticleTunnel(final OutputStream stream) {
        this.stream = stream;
        this.writer = new StreamValueWriter(stream);
    }

    public static WParticleTunnel of(final OutputStream stream) {
        return new WParticleTunnel(stream);
    }

    public ValueWriter writer() {
        return writer;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
