// Stand-in for com.calnolio.file (the maker's library, not to be had): written from what its callers call.
package com.calnolio.file;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Path of a directory; beamable, written as a particle.
 */
public final class DirectoryPath extends FacelessBeamableValue {
    public static final BeamInfo<DirectoryPath> BEAM_INFO = BeamInfo.of(DirectoryPath.class, 779, 200);

    private final Path path;

    private DirectoryPath(final Path path) {
        this.path = path.toAbsolutePath().normalize();
    }

    public static DirectoryPath of(final Path path) {
        return new DirectoryPath(path);
    }

    public Path toPath() {
        return path;
    }

    public FilePath file(final String name) {
        return FilePath.of(path.resolve(name));
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof DirectoryPath && path.equals(((DirectoryPath) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.toString();
    }

    DirectoryPath(final BeamableObjectReader reader) throws IOException {
        this(Path.of(reader.position("path").readString()));
    }

    static void $write(final DirectoryPath directory, final ValueWriter writer) throws IOException {
        writer.writeString(directory.path.toString());
    }
}
