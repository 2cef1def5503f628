package com.calnolio.actor.async.streams;

import com.calnolio.actor.Actor;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams._transformer.FilterTransformer;
import com.calnolio.actor.async.streams._transformer.LimitTransformer;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * A publisher of any amount of data. This class uses a pull model. Meaning that the subscriber
 * will ask for more values if needed, and the publisher will only pass that many as requested.
 *
 * @param <T> the type it publishes.
 */
@EnhancedBySuperJava
public interface Publisher<T> {

    /**
     * Applies a filter on the elements of the stream. All elements that match this predicate, will be passed to the
     * downstream. All other elements will be ignored.
     *
     * @param filter to apply on the stream.
     * @return another stream with all elements from the original, but only the ones that match the predicate.
     */
    default Publisher<T> filter(Predicate<? super T> filter) {
        // The transformer subscribes to this publisher at once and is returned as the new stream.
        // So each of filter, limit and transform consumes this publisher, and a second call counts
        // as a second subscriber.
        FilterTransformer<T> transformer = new FilterTransformer<T>(filter);
        collect(transformer);
        return transformer;
    }

    /**
     * Limits the given stream to emit at most max elements.
     *
     * @param max max elements indicating when to cancel
     * @return the stream that will emit at most max elements
     */
    default Publisher<T> limit(int max) {
        LimitTransformer<T> transformer = new LimitTransformer<>(max);
        collect(transformer);
        return transformer;
    }

    /**
     * Transforms every element from the original stream to anything different in the downstream.
     *
     * Unsupported right now.
     *
     * @param mapper to the mapping.
     * @param <R> the downstream type.
     * @return a stream with all elements from the original stream but converted.
     */
    default <R> Publisher<R> map(Function<? super T, ? extends R> mapper) {
        throw new UnsupportedOperationException("SD-7154");
    }

    /**
     * Transforms every element into multiple downstream elements. If the mapping results in the empty {@link ObjectIterable}
     * nothing will be emitted to the downstream.
     *
     * Unsupported right now.
     *
     * @param mapper to the mapping.
     * @param <R> the downstream type.
     * @return a stream with all elements from the original stream. How often it delivers an original element to the
     *      * downstream stream is up to the mapper specification.
     */
    default <R> Publisher<R> flatMap(Function<? super T, ObjectIterable<? extends R>> mapper) {
        throw new UnsupportedOperationException("SD-7154");
    }

    /**
     * Applies a transformer to the stream and returns the new stream with potentially a different data type
     *
     * @param transformer to be applied
     * @param <OUTPUT> the new data type of the downstream
     * @return the mapped stream
     */
    default <OUTPUT> Publisher<OUTPUT> transform(Transformer<T, OUTPUT> transformer) {
        collect(transformer);
        return transformer;
    }

    /**
     * Uses this stream as a source for the subscriber and therefore blocks this stream and the subscriber,
     * so make sure you really want that.
     *
     * @param subscriber the receiver of this stream.
     */
    void collect(Subscriber<T> subscriber);

    /**
     * Uses the specified element handler to handle all elements.
     *
     * @param elementHandler the handler for all emitted elements.
     * @return a promise completed after the stream has ended and all elements were handled. If the stream or handler failed
     *          the promise will be failed as well.
     */
    default Promise<Void> collect(Consumer<T> elementHandler) {
        // Needs a current actor; the returned promise belongs to it.
        final Actor actor = Actor.current();
        PendingPromise<Void> pendingPromise = actor.promisePending();
        Subscriber<T> subscriber = new Subscriber<T>() {

            private Publisher<T> upstream;
            // Together with handled, these turn nested requests into a loop, so the stack does not
            // grow by one frame per element.
            private boolean requesting;
            private boolean handled;

            @Override
            public void handleSubscribe(Publisher<T> upStream) {
                // Only one at a time, as long as the "handleNext" will not return, until it is considered as handled!
                this.upstream = upStream;
                // Asks for one element only; every later request is made from handleNext.
                upStream.request(1);
            }

            @Override
            public void handleNext(@NotNull T next) {
                // An exception from the handler is not caught here and propagates into the
                // upstream's request call.
                elementHandler.accept(next);
                // An upstream that calls back at once would nest a request per element: the outermost call asks for them all.
                handled = true;
                if (!requesting) {
                    requesting = true;
                    // Ends once a request yields no element synchronously: at end of stream, or
                    // when the upstream answers later, in which case that later handleNext starts
                    // its own loop.
                    while (handled) {
                        handled = false;
                        upstream.request(1);
                    }
                    requesting = false;
                }
            }

            @Override
            public void failure(Failure failure) {
                pendingPromise.fail(failure);
            }

            @Override
            public void complete() {
                // The promise is settled only through complete or failure, never per element.
                pendingPromise.ok(null);
            }
        };
        collect(subscriber);

        return pendingPromise;
    }

    /**
     * Can be used when the downstream is not subscribed (for example when collecting chunks of the stream).
     *
     * @param count of elements to request from the downstream.
     */
    void request(int count);

    /**
     * Cancels the stream.
     */
    void cancel();

}
