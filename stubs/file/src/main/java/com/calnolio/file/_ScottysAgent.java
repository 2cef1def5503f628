// Stand-in for com.calnolio.file (the maker's library, not to be had): written from what its callers call.
package com.calnolio.file;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long[] getManagedBeamIds() {
        return new long[] {DirectoryPath.BEAM_INFO.beamId().asLong()};
    }

    @Override
    public BeamableDef<?> load(final long beamId) {
        return ScottysAgent.register(DirectoryPath.BEAM_INFO, "DirectoryPath").field(0, "path", Types.STRING)
            .read(DirectoryPath::new).write((directory, writer) -> DirectoryPath.$write((DirectoryPath) directory, writer));
    }
}
