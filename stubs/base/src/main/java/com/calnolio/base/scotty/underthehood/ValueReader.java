// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;

/**
 * Reads values in the order a {@link ValueWriter} wrote them.
 */
public interface ValueReader {
    int readInt() throws IOException;

    long readLong() throws IOException;

    double readDouble() throws IOException;

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    String readString() throws IOException;

    /**
     * Reads a beam id and builds the value through its def; the readers read the type parameters' values.
     *
     * @param <C> type of the value
     * @param <E> type of the elements
     */
    <C, E> C readBeamable(Class<?> type, GenericReader<?>... readers) throws IOException;

    <T> T readBeamableParticle(BeamInfo<T> info) throws IOException;

    <T> T readNullable(GenericReader<T> reader) throws IOException;

    Object readAny() throws IOException;
}
