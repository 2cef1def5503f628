// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.reader.EventValueReader;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.actor.underthehood.writer.EventValueWriter;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.underthehood.StreamValueReader;
import com.calnolio.base.scotty.underthehood.StreamValueWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * What crosses between actors: arguments, results, failures and values as bytes, through the scotty stand-in.
 */
final class Wire {
    private Wire() {
    }

    static final class Writer extends StreamValueWriter implements ArgsWriter, ReturnValueWriter, EventValueWriter {
        Writer(final OutputStream out) {
            super(out);
        }
    }

    static final class Reader extends StreamValueReader implements ArgsReader, ReturnValueReader, EventValueReader {
        Reader(final byte[] bytes) {
            super(new ByteArrayInputStream(bytes));
        }
    }

    static byte[] bytes(final IoConsumer<? super Writer> writing) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writing.accept(new Writer(out));
        return out.toByteArray();
    }

    static Reader reader(final byte[] bytes) {
        return new Reader(bytes);
    }

    static byte[] failure(final Failure failure) {
        try {
            return bytes(writer -> writer.writeBeamable(failure));
        } catch (final IOException e) {
            throw new IllegalStateException("A failure cannot be written", e);
        }
    }

    static Failure readFailure(final byte[] bytes) throws IOException {
        return reader(bytes).readBeamable(Failure.class);
    }
}
