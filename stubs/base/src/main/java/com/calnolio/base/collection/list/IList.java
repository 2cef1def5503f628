// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Immutable list; beamable with its elements written by a generic writer.
 */
public final class IList<T> implements RList<T>, DeeplyImmutableBeamable {
    public static final BeamInfo<IList> BEAM_INFO = BeamInfo.of(IList.class, 779, 100);

    private final List<T> items;

    private IList(final List<T> items) {
        this.items = Collections.unmodifiableList(items);
    }

    @SafeVarargs
    public static <T> IList<T> of(final T... items) {
        return new IList<>(new ArrayList<>(List.of(items)));
    }

    public static <T> IList<T> ofAll(final Iterable<? extends T> items) {
        final List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return new IList<>(list);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T get(final int index) {
        return items.get(index);
    }

    @Override
    public ObjectIterator<T> iterator() {
        return ObjectIterator.of(items.iterator());
    }

    public IList<T> sorted(final Comparator<? super T> comparator) {
        final List<T> list = new ArrayList<>(items);
        list.sort(comparator);
        return new IList<>(list);
    }

    public <R> IList<R> mapWithIndex(final BiFunction<Integer, ? super T, ? extends R> mapper) {
        final List<R> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list.add(mapper.apply(i, items.get(i)));
        }
        return new IList<>(list);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof IList && items.equals(((IList<?>) o).items);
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
