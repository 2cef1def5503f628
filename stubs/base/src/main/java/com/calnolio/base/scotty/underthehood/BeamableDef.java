// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * How the values of one beamable class are written and read.
 */
public final class BeamableDef<T> {
    @FunctionalInterface
    public interface Reader<T> {
        T read(BeamableObjectReader reader) throws IOException;
    }

    @FunctionalInterface
    public interface Writer {
        void write(Object value, ValueWriter writer) throws IOException;
    }

    @FunctionalInterface
    public interface TypedReader<T> {
        T read(BeamableObjectReader reader, GenericReader[] readers) throws IOException;
    }

    @FunctionalInterface
    public interface TypedWriter {
        void write(Object value, ValueWriter writer, GenericWriter[] writers) throws IOException;
    }

    final BeamInfo<T> info;
    final String name;
    final Set<String> fields = new HashSet<>();
    BeamId superClass;
    TypedReader<T> reader;
    TypedWriter writer;

    BeamableDef(final BeamInfo<T> info, final String name) {
        this.info = info;
        this.name = name;
    }

    public BeamableDef<T> superClass(final BeamId superClass) {
        this.superClass = superClass;
        return this;
    }

    public BeamableDef<T> field(final int since, final String name, final Type type) {
        fields.add(name);
        return this;
    }

    public BeamableDef<T> transientField(final String name) {
        return this;
    }

    public BeamableDef<T> read(final Reader<T> reader) {
        this.reader = (in, readers) -> reader.read(in);
        return this;
    }

    public BeamableDef<T> readTyped(final TypedReader<T> reader) {
        this.reader = reader;
        return this;
    }

    public BeamableDef<T> write(final Writer writer) {
        this.writer = (value, out, writers) -> writer.write(value, out);
        return this;
    }

    public BeamableDef<T> writeTyped(final TypedWriter writer) {
        this.writer = writer;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Object readBody(final ValueReader in, final GenericReader[] readers) throws IOException {
        if (info.isEnum()) {
            return Enum.valueOf((Class) info.beamClass(), in.readString());
        }
        if (reader == null) {
            throw new IOException("beamable " + name + " cannot be read");
        }
        return reader.read(new BeamableObjectReader(this, in), readers);
    }

    void writeBody(final Object value, final ValueWriter out, final GenericWriter[] writers) throws IOException {
        if (info.isEnum()) {
            out.writeString(((Enum<?>) value).name());
        } else if (writer == null) {
            throw new IOException("beamable " + name + " cannot be written");
        } else {
            writer.write(value, out, writers);
        }
    }

    boolean hasField(final String field) {
        if (fields.contains(field)) {
            return true;
        }
        final BeamableDef<?> parent = superClass == null ? null : Scotty.def(superClass.asLong());
        return parent != null && parent.hasField(field);
    }
}
