// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.solo;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.Objects;
import java.util.Optional;

/**
 * Immutable optional value; beamable with a writer for its value.
 */
public final class IOptional<T> implements DeeplyImmutableBeamable {
    public static final BeamInfo<IOptional> BEAM_INFO = BeamInfo.of(IOptional.class, 779, 102);

    private final T value;

    private IOptional(final T value) {
        this.value = value;
    }

    public static <T> IOptional<T> of(final T value) {
        return new IOptional<>(Objects.requireNonNull(value));
    }

    public static <T> IOptional<T> empty() {
        return new IOptional<>(null);
    }

    public Optional<T> toOptional() {
        return Optional.ofNullable(value);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof IOptional && Objects.equals(value, ((IOptional<?>) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
