// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads values written by a {@link StreamValueWriter}.
 */
public class StreamValueReader implements ValueReader {
    private final PushbackInputStream pushback;
    private final DataInputStream in;

    public StreamValueReader(final InputStream in) {
        this.pushback = new PushbackInputStream(in, 1);
        this.in = new DataInputStream(pushback);
    }

    @Override
    public int readInt() throws IOException {
        return in.readInt();
    }

    @Override
    public long readLong() throws IOException {
        return in.readLong();
    }

    @Override
    public double readDouble() throws IOException {
        return in.readDouble();
    }

    @Override
    public boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return in.readByte();
    }

    @Override
    public String readString() throws IOException {
        final int length = in.readInt();
        if (length < 0) {
            return null;
        }
        return new String(in.readNBytes(length), StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C, E> C readBeamable(final Class<?> type, final GenericReader<?>... readers) throws IOException {
        if (in.readByte() == 0) {
            return null;
        }
        final long beamId = in.readLong();
        final BeamableDef<?> def = Scotty.def(beamId);
        if (def == null) {
            throw new IOException("unknown beam id " + (beamId >>> 32) + "," + (int) beamId);
        }
        final Object value = def.readBody(this, readers);
        if (!type.isInstance(value)) {
            throw new IOException(value.getClass().getName() + " read where " + type.getName() + " was expected");
        }
        return (C) value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readBeamableParticle(final BeamInfo<T> info) throws IOException {
        if (in.readByte() == 0) {
            return null;
        }
        final BeamableDef<?> def = Scotty.def(info.beamId().asLong());
        if (def == null) {
            throw new IOException("unknown beamable " + info.beamClass().getName());
        }
        return (T) def.readBody(this, new GenericReader[0]);
    }

    /**
     * Reads null where a null tag stands, else hands on to the reader.
     */
    @Override
    public <T> T readNullable(final GenericReader<T> reader) throws IOException {
        final int tag = pushback.read();
        if (tag == 0) {
            return null;
        }
        pushback.unread(tag);
        return reader.read(this);
    }

    @Override
    public Object readAny() throws IOException {
        switch (in.readByte()) {
            case 0: return null;
            case 1: return readBeamable(Object.class);
            case 2: return readInt();
            case 3: return readLong();
            case 4: return readDouble();
            case 5: return readBoolean();
            case 6: return readString();
            case 7: return readByte();
            default: throw new IOException("unknown value tag");
        }
    }
}
