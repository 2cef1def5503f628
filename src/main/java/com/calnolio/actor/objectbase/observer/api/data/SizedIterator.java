package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Iterator;

/**
 * An iterator over a page of an iterable that knows the size of the whole iterable.
 */
@EnhancedBySuperJava
public interface SizedIterator<T> extends Iterator<T> {

    /**
     * @return the number of items of the whole iterable
     */
    int sizeOfIterable();
}
