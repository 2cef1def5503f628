// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable map that keeps the order of its entries; beamable with key and value writers.
 */
public final class IMap<K, V> implements RMap<K, V>, DeeplyImmutableBeamable {
    public static final BeamInfo<IMap> BEAM_INFO = BeamInfo.of(IMap.class, 779, 101);

    private final Map<K, V> entries;

    IMap(final Map<K, V> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public static <K, V> IMap<K, V> of() {
        return new IMap<>(new LinkedHashMap<>());
    }

    public static <K, V> IMap<K, V> ofAll(final Iterable<Entry<K, V>> entries) {
        final Map<K, V> map = new LinkedHashMap<>();
        entries.forEach(entry -> map.put(entry.key(), entry.value()));
        return new IMap<>(map);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean containsKey(final K key) {
        return entries.containsKey(key);
    }

    @Override
    public V get(final K key) {
        return entries.get(key);
    }

    @Override
    public ObjectIterable<Entry<K, V>> entries() {
        return () -> ObjectIterator.of(entries.entrySet().stream().map(e -> Entry.of(e.getKey(), e.getValue())).iterator());
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof IMap && entries.equals(((IMap<?, ?>) o).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
