// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.Beamable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * Writes values to a stream. A beamable starts with a tag: 0 for null, 1 for a value.
 */
public class StreamValueWriter implements ValueWriter {
    private final DataOutputStream out;

    public StreamValueWriter(final OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    @Override
    public ValueWriter writeInt(final int value) throws IOException {
        out.writeInt(value);
        return this;
    }

    @Override
    public ValueWriter writeIntObject(@Nullable final Integer value) throws IOException {
        if (value == null) {
            throw new IOException("null cannot be written as an int");
        }
        return writeInt(value);
    }

    @Override
    public ValueWriter writeLong(final long value) throws IOException {
        out.writeLong(value);
        return this;
    }

    @Override
    public ValueWriter writeDouble(final double value) throws IOException {
        out.writeDouble(value);
        return this;
    }

    @Override
    public ValueWriter writeBoolean(final boolean value) throws IOException {
        out.writeBoolean(value);
        return this;
    }

    @Override
    public ValueWriter writeByte(final byte value) throws IOException {
        out.writeByte(value);
        return this;
    }

    @Override
    public ValueWriter writeString(@Nullable final String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
        } else {
            final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        return this;
    }

    @Override
    public ValueWriter writeBeamable(@Nullable final Object value) throws IOException {
        return writeBeamable(value, new GenericWriter[0]);
    }

    @Override
    public <A> ValueWriter writeBeamable(@Nullable final Object value, final GenericWriter<A> writer) throws IOException {
        return writeBeamable(value, new GenericWriter[] {writer});
    }

    @Override
    public <A, B> ValueWriter writeBeamable(@Nullable final Object value, final GenericWriter<A> keyWriter, final GenericWriter<B> valueWriter) throws IOException {
        return writeBeamable(value, new GenericWriter[] {keyWriter, valueWriter});
    }

    @Override
    public ValueWriter writeBeamable(@Nullable final Object value, final GenericWriter[] writers) throws IOException {
        final BeamableDef<?> def = tagAndDef(value);
        if (def != null) {
            out.writeLong(((Beamable) value).beamId().asLong());
            def.writeBody(value, this, writers);
        }
        return this;
    }

    @Override
    public ValueWriter writeBeamableParticle(@Nullable final Object value) throws IOException {
        final BeamableDef<?> def = tagAndDef(value);
        if (def != null) {
            def.writeBody(value, this, new GenericWriter[0]);
        }
        return this;
    }

    @Override
    public ValueWriter writeAny(@Nullable final Object value) throws IOException {
        final int tag = value == null ? 0 : value instanceof Beamable ? 1 : value instanceof Integer ? 2 : value instanceof Long ? 3
            : value instanceof Double ? 4 : value instanceof Boolean ? 5 : value instanceof String ? 6 : value instanceof Byte ? 7 : -1;
        if (tag < 0) {
            throw new IOException(value.getClass().getName() + " cannot be written");
        }
        out.writeByte(tag);
        switch (tag) {
            case 1: return writeBeamable(value);
            case 2: return writeInt((Integer) value);
            case 3: return writeLong((Long) value);
            case 4: return writeDouble((Double) value);
            case 5: return writeBoolean((Boolean) value);
            case 6: return writeString((String) value);
            case 7: return writeByte((Byte) value);
            default: return this;
        }
    }

    @Nullable
    private BeamableDef<?> tagAndDef(@Nullable final Object value) throws IOException {
        if (value == null) {
            out.writeByte(0);
            return null;
        }
        final BeamableDef<?> def = value instanceof Beamable ? Scotty.def(((Beamable) value).beamId().asLong()) : null;
        if (def == null) {
            throw new IOException(value.getClass().getName() + " is not a registered beamable");
        }
        out.writeByte(1);
        return def;
    }
}
