// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;

public interface RMap<K, V> extends RCollection {
    int size();

    boolean containsKey(K key);

    V get(K key);

    ObjectIterable<Entry<K, V>> entries();

    final class Entry<K, V> {
        private final K key;
        private final V value;

        private Entry(final K key, final V value) {
            this.key = key;
            this.value = value;
        }

        public static <K, V> Entry<K, V> of(final K key, final V value) {
            return new Entry<>(key, value);
        }

        public K key() {
            return key;
        }

        public V value() {
            return value;
        }
    }
}
