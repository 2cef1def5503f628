package com.calnolio.actor.async;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of an asynchronous operation where a result value
 * is communicated through a {@link Promise}.
 * <p>
 * You should not normally require to use this type in user code.
 * It is part of the internal API. Better use {@link Promise} instead.
 *
 * @param <T> result value type
 */
@EnhancedBySuperJava
public interface Result<T> {

    /**
     * Constructs a successful result.
     *
     * @param value result value
     * @param <T> result value type
     * @return a result
     */
    static <T> Result<T> ok(T value) {
        // Prefer this factory to the deprecated constructor. The value may be null, and a null
        // value does not mean failure.
        return new OK<T>(value);
    }

    /**
     * Constructs a failed result.
     *
     * @param failure failure causing the result to be a failure
     * @param <T> result value type
     * @return a result
     */
    static <T> Result<T> failed(Failure failure) {
        // The failure is the only state this result holds; calling value() on it always throws.
        return new Failed<T>(failure);
    }

    /**
     * Tells whether the operation was successfully completed.
     *
     * @return {@code true} if the operation was successfully
     *        completed, {@code false} otherwise
     */
    @Contract(pure = true)
    boolean isSucceeded();

    /**
     * Tells whether the operation was completed with a failure.
     *
     * @return {@code true} if the operation was completed
     *        with a failure, {@code false} otherwise
     */
    @Contract(pure = true)
    default boolean isFailed() {
        // There are exactly two states, so a result is failed exactly when it did not succeed.
        return !isSucceeded();
    }

    /**
     * Returns the result value unless the result represents
     * a failed operation.
     *
     * @return the result value or {@code null}
     * @throws IllegalStateException If the result is failed
     */
    @Contract(pure = true)
    @Nullable T value();

    /**
     * Returns the failure if the result represents a failed
     * operation.
     * @return the failure
     * @throws IllegalStateException If the result is not failed
     */
    @Contract(pure = true)
    @NotNull Failure failure();


    /**
     * Succeeded result implementation.
     *
     * @param <T> result value type
     */
    @Deprecated(forRemoval = true, since = "2.7.0")
    @EnhancedBySuperJava
    final class OK<@Nullable T> implements Result<@Nullable T> {
        /**
         * May be null. A succeeded result with a null value still reports isSucceeded() as true.
         */
        @Nullable
        private final T value;

        /**
         * Constructs a successful result.
         * <p>
         * You should call {@link Result#ok(Object)} instead.
         *
         * @param value result value
         */
        @Deprecated(forRemoval = true, since = "2.7.0")
        public OK(@Nullable T value) {
            this.value = value;
        }

        @Override
        public boolean isSucceeded() {
            return true;
        }

        @Override
        public @Nullable T value() {
            return value;
        }

        @Override
        public @NotNull Failure failure() {
            // Callers must check isFailed() first, since a succeeded result has no failure to
            // return.
            throw new IllegalStateException("do not call if not failed");
        }
    }


    /**
     * Failed result implementation.
     *
     * @param <T> result value type
     */
    @Deprecated(forRemoval = true, since = "2.7.0")
    @EnhancedBySuperJava
    final class Failed<@NotNull T> implements Result<@NotNull T> {
        @NotNull
        private final Failure failure;

        /**
         * Constructs a failed result.
         * <p>
         * You should call {@link Result#failed(Failure)} instead.
         *
         * @param failure failure
         */
        @Deprecated(forRemoval = true, since = "2.7.0")
        public Failed(@NotNull Failure failure) {
            this.failure = failure;
        }

        @Override
        public boolean isSucceeded() {
            return false;
        }

        @Override
        public @Nullable T value() {
            // Callers must check isSucceeded() first. Unlike OK, this throws instead of returning
            // null.
            throw new IllegalStateException("do not call if failed");
        }

        @Override
        public @NotNull Failure failure() {
            return failure;
        }
    }
}
