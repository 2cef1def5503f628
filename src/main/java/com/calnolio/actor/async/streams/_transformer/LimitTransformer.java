/*
 * Passes on at most limit items: transform counts arrivals and ends the stream on the last one,
 * and request caps the total demand sent upstream at limit.
 */
package com.calnolio.actor.async.streams._transformer;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class LimitTransformer<T> extends AbstractTransformer<T, T> {

    private final int limit;
    private int count;
    private int requested;

    public LimitTransformer(int limit) {
        this.limit = limit;
    }

    @Override
    public @NotNull TransformResult<T> transform(T value) {
        count++;
        if (count == limit) {
            // The upstream is cancelled here because no further items can be used.
            getUpstream().cancel();
            return TransformResult.completed(value);
        }
        if (count > limit) {
            return TransformResult.skipped();
        }
        return TransformResult.transformed(value);
    }

    @Override
    public void request(int n) {
        int toRequest;
        // For example, with limit 5, requested 3 and n 4, only 2 are asked for and requested
        // becomes 5, so later requests forward nothing.
        if (this.requested + n > this.limit) {
            toRequest = this.limit - this.requested;
        } else {
            toRequest = n;
        }
        this.requested += toRequest;
        if (toRequest > 0) {
            super.request(toRequest);
        }
    }
}
