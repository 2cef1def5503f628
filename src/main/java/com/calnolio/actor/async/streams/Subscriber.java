package com.calnolio.actor.async.streams;

import com.calnolio.actor.async.Failure;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * A subscriber to any amount of data.
 *
 * @param <T> the type it subscribes.
 */
@EnhancedBySuperJava
public interface Subscriber<T> {

    /**
     * Actually starts to collect data from upstream and this way starts the stream.
     * The given {@link Publisher} can be seen as the upstream for this subscriber. It could be regarded as
     * an async {@link java.util.Iterator} with just next of possibly more values. Meaning the data always
     * comes top down only.
     *
     * @param upStream the source of the data for this subscriber. Here required to ask for next data.
     */
    void handleSubscribe(Publisher<T> upStream);

    /**
     * Will be called for every data item of the upstream. Does not allow null values (if there is no value in the
     * stream use the complete() method!). Once this method returned, the value is considered as handled.
     *
     * @param next the next data item from the stream.
     */
    void handleNext(@NotNull T next);

    /**
     * If this is called, the stream has ended and no more calls will be received.
     */
    void complete();

    /**
     * If this is called, something made the stream fail and no more calls will be received.
     *
     * @param failure contains an exception of what went wrong in the stream.
     */
    void failure(Failure failure);

}
