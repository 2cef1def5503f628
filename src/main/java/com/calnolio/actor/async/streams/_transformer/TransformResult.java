/*
 * Holds the immutable outcome of transforming one item, and handleNext in the abstract transformer
 * switches on it. A skipped result carries no value and is dropped, a transformed one is
 * forwarded, and a completed one is forwarded and then ends the stream.
 */
package com.calnolio.actor.async.streams._transformer;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
final class TransformResult<T> {

    static <T> TransformResult<T> skipped() {
        return new TransformResult<>(Status.SKIPPED, null);
    }

    static <T> TransformResult<T> transformed(T value) {
        return new TransformResult<>(Status.TRANSFORMED, value);
    }

    static <T> TransformResult<T> completed(T value) {
        return new TransformResult<>(Status.COMPLETED, value);
    }

    private final Status type;
    private final T result;

    private TransformResult(Status type, T result) {
        this.type = type;
        this.result = result;
    }

    public Status getType() {
        return type;
    }

    public @NotNull T getResult() {
        // A skipped result holds null, and this check only runs when assertions are enabled.
        assert this.type != Status.SKIPPED;
        return this.result;
    }

    @EnhancedBySuperJava
    enum Status {
        COMPLETED, SKIPPED, TRANSFORMED
    }
}
