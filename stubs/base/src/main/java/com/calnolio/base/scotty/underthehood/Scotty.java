// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.io.sugar.IoFunction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The registry: the def of each beam id managed by a {@link ScottysAgent} that ServiceLoader finds, kept under that
 * beam id.
 */
public final class Scotty {
    private static final Map<Long, BeamableDef<?>> defs = new HashMap<>();

    static {
        for (final ScottysAgent agent : ServiceLoader.load(ScottysAgent.class, Scotty.class.getClassLoader())) {
            for (final long beamId : agent.getManagedBeamIds()) {
                final BeamableDef<?> def = agent.load(beamId);
                if (def != null) {
                    defs.put(beamId, def);
                }
            }
        }
    }

    private Scotty() {
    }

    static BeamableDef<?> def(final long beamId) {
        return defs.get(beamId);
    }

    /**
     * Writes values to bytes.
     */
    public static byte[] toBytes(final IoConsumer<? super StreamValueWriter> writing) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writing.accept(new StreamValueWriter(bytes));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads values from bytes written by {@link #toBytes}.
     */
    public static <T> T fromBytes(final byte[] bytes, final IoFunction<? super StreamValueReader, T> reading) throws IOException {
        return reading.apply(new StreamValueReader(new ByteArrayInputStream(bytes)));
    }
}
