// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IMapBuilder<K, V> {
    private final Map<K, V> entries = new LinkedHashMap<>();

    public static <K, V> IMapBuilder<K, V> of() {
        return new IMapBuilder<>();
    }

    public IMapBuilder<K, V> injectAll(final RMap<K, V> map) {
        map.entries().forEach(entry -> entries.put(entry.key(), entry.value()));
        return this;
    }

    /**
     * Puts the entry, replacing an existing one.
     */
    public IMapBuilder<K, V> force(final K key, final V value) {
        entries.put(key, value);
        return this;
    }

    public IMap<K, V> build() {
        return new IMap<>(new LinkedHashMap<>(entries));
    }
}
