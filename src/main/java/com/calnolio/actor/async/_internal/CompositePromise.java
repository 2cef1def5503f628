package com.calnolio.actor.async._internal;

import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async._stageintegration.InternalPromise;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for constructing composite promises.
 *
 * @param <T> type of the promised result value
 */
@EnhancedBySuperJava
public final class CompositePromise<T> {

    /**
     * Composes a list of promises waiting for them to be completed.
     *
     * @param promise promise to complete when all items are completed
     * @param items items to wait for
     * @param <T> type of the promise result value
     */
    public static <T> void compose(PendingPromise<List<T>> promise, IList<? extends Promise<? extends T>> items) {
        // The instance is not kept here. It stays reachable through the listeners registered on
        // each item.
        new CompositePromise<T>(promise, items);
    }

    private final PendingPromise<List<T>> promise;
    private final List<T> results;
    private final AtomicInteger completedCount = new AtomicInteger(0);
    private final int size;

    private CompositePromise(PendingPromise<List<T>> promise, IList<? extends Promise<? extends T>> items) {
        // Checked up front because the failure handler casts the promise to AbstractPromise to
        // complete it.
        if (!(promise instanceof AbstractPromise)) {
            throw new IllegalArgumentException("Do not implement your own Promise. Use the factory methods in Actor or Promise instead!");
        }
        this.promise = promise;
        this.results = new ArrayList<>();
        size = items.size();

        for (int i = 0; i < items.size(); i++) {
            // Each slot is pre-filled so set(i) works in any completion order and the results keep
            // the input order. For example, with three items where the third completes first, the
            // list becomes [null, null, c].
            results.add(null);
            observe(items.get(i), i);
        }
    }

    private void observe(Promise<? extends T> item, int i) {
        item.thenDontWait(
                value -> {
                    // Once any item has failed, later successes are ignored and the list is never
                    // delivered.
                    if (((InternalPromise<List<T>>) promise).isFailed()) {
                        return;
                    }
                    // No synchronization of results is needed since each
                    // index i is written by exactly one item, and the atomic
                    // counter makes all writes visible before completion.
                    results.set(i, value);
                    // Only the item whose increment reaches size completes the promise, so ok() is
                    // called at most once.
                    if (completedCount.incrementAndGet() == size) {
                        promise.ok(results);
                    }
                },
                failure -> {
                    // Only the first failure completes the promise, because later failures find it
                    // no longer pending.
                    if (((InternalPromise<List<T>>) promise).isPending()) {
                        ((AbstractPromise<List<T>>) promise).complete(Result.failed(failure));
                    }
                }
        );
    }
}
