/*
 * Adapts a list of ready-made key/value pairs to the sized promise iterator. It wraps each pair
 * with Promise.of in list order and reports a caller-given total size that can differ from the
 * list length.
 */
package com.calnolio.actor.objectbase.observer._impl;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.SizedIterator;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class PairIterator implements SizedIterator<Promise<ObjectbaseDataPair>> {

    private final ObjectIterator<ObjectbaseDataPair> pairs;
    private final int totalSize;

    public PairIterator(IList<ObjectbaseDataPair> pairs, int totalSize) {
        // All iteration state is this one iterator, taken at construction.
        this.pairs = pairs.iterator();
        this.totalSize = totalSize;
    }

    @Override
    @NotNull
    public Promise<ObjectbaseDataPair> next() {
        // Checked first, so exhaustion raises NoSuchElementException here.
        if (!hasNext()) {
            throw new NoSuchElementException();
        } else {
            return Promise.of(pairs.next());
        }
    }

    @Override
    public boolean hasNext() {
        return pairs.hasNext();
    }

    @Override
    public int sizeOfIterable() {
        return totalSize;
    }
}
