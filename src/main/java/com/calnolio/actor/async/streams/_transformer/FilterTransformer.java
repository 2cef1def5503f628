/*
 * Forwards only the items that pass the predicate, and asks the upstream for one extra item for
 * each item it drops.
 */
package com.calnolio.actor.async.streams._transformer;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class FilterTransformer<T> extends AbstractTransformer<T, T> {

    private final Predicate<? super T> predicate;

    public FilterTransformer(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public @NotNull TransformResult<T> transform(T value) {
        if (predicate.test(value)) {
            return TransformResult.transformed(value);
        } else {
            // The dropped item used up one unit of downstream demand, and this request replaces it
            // so the stream does not stall.
            request(1);
            return TransformResult.skipped();
        }
    }
}
