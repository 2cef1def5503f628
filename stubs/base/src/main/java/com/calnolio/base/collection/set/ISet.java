// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Immutable set; beamable with a writer for its items.
 */
public final class ISet<T> implements RSet<T>, DeeplyImmutableBeamable {
    public static final BeamInfo<ISet> BEAM_INFO = BeamInfo.of(ISet.class, 779, 104);

    private final Set<T> items;

    private ISet(final Set<T> items) {
        this.items = Collections.unmodifiableSet(items);
    }

    public static <T> ISet<T> ofAll(final Iterable<? extends T> items) {
        final Set<T> set = new LinkedHashSet<>();
        items.forEach(set::add);
        return new ISet<>(set);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean contains(final T item) {
        return items.contains(item);
    }

    @Override
    public ObjectIterator<T> iterator() {
        return ObjectIterator.of(items.iterator());
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ISet && items.equals(((ISet<?>) o).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
