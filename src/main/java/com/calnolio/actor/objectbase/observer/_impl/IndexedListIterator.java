/*
 * Walks a loaded slice of list items. Each item is wrapped with Promise.of in a pair whose key is
 * its absolute index in the full list, that is, startIndex plus its offset in the slice. The size
 * it reports is the whole list's size, supplied by the caller, not the slice length.
 */
package com.calnolio.actor.objectbase.observer._impl;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer.api.data.IntObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.SizedIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class IndexedListIterator implements SizedIterator<Promise<ObjectbaseDataPair>> {

    private final int startIndex;
    private final IList<ObjectbaseData> items;
    private int position;
    /**
     * Reported by sizeOfIterable and may exceed items.size(), which alone bounds iteration.
     */
    private final int totalSize;

    public IndexedListIterator(IList<ObjectbaseData> items, int startIndex, int totalSize) {
        this.items = items;
        this.position = 0;
        this.startIndex = startIndex;
        this.totalSize = totalSize;
    }

    @Override
    @NotNull
    public Promise<ObjectbaseDataPair> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        } else {
            // Example: with startIndex 20, the third call (position 2) pairs key 22 with
            // items.get(2), passing 2 as the last argument.
            final Promise<ObjectbaseDataPair> promise = Promise.of(
                    new ObjectbaseDataPair(
                            new IntObjectbaseData(startIndex + position),
                            items.get(position),
                            position
                    )
            );
            // Advanced only after the pair is built, so the key and the item use the same
            // position.
            position++;
            return promise;
        }
    }

    @Override
    public boolean hasNext() {
        return position < items.size();
    }

    @Override
    public int sizeOfIterable() {
        return totalSize;
    }
}
