package com.calnolio.actor.async.observe;

import com.calnolio.actor.async.Failure;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * ObserveErrorHandler is a helper interface that allows the definition of an error Handler that reacts on an error that occurred in an observe promise.
 * In case of an observe error this handler will be called with the specific failure that occurred.
 */
@FunctionalInterface
@EnhancedBySuperJava
public interface ObserveErrorHandler {

    /**
     * Method wrapper for the actual execution.
     *
     * @param failure is the failure that occurred in the observe promise
     */
    void observeFailed(Failure failure);
}
