package com.calnolio.actor.binding;

import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Only SYNCHRONIZED and ERROR settle a promise from Binding.asPromise. The other states leave it
 * pending.
 */
@EnhancedBySuperJava
public enum State {
    /**
     * The binding is not initialised.
     */
    UNINITIALISED,
    /**
     * The collection is not synchronized with the source collection.
     */
    UNSYNCHRONIZED,
    /**
     * The binding is retrieving the collection from the source
     */
    RETRIEVING,
    /**
     * The collection is retrieved and reflects the state of the source collection.
     */
    SYNCHRONIZED,
    /**
     * Binding encountered an error.
     */
    ERROR
}
