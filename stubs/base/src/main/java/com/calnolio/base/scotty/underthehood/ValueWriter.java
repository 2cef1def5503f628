// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Writes values in the order a {@link ValueReader} reads them back.
 */
public interface ValueWriter {
    ValueWriter writeInt(int value) throws IOException;

    ValueWriter writeIntObject(@Nullable Integer value) throws IOException;

    ValueWriter writeLong(long value) throws IOException;

    ValueWriter writeDouble(double value) throws IOException;

    ValueWriter writeBoolean(boolean value) throws IOException;

    ValueWriter writeByte(byte value) throws IOException;

    ValueWriter writeString(@Nullable String value) throws IOException;

    /**
     * Writes the beam id of the value, then the value through its def.
     */
    ValueWriter writeBeamable(@Nullable Object value) throws IOException;

    ValueWriter writeBeamable(@Nullable Object value, GenericWriter[] writers) throws IOException;

    <A> ValueWriter writeBeamable(@Nullable Object value, GenericWriter<A> writer) throws IOException;

    <A, B> ValueWriter writeBeamable(@Nullable Object value, GenericWriter<A> keyWriter, GenericWriter<B> valueWriter) throws IOException;

    /**
     * Writes the value through its def, without its beam id.
     */
    ValueWriter writeBeamableParticle(@Nullable Object value) throws IOException;

    ValueWriter writeAny(@Nullable Object value) throws IOException;
}
