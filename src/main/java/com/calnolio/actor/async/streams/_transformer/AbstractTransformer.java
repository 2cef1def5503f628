/*
 * Links one upstream publisher to one downstream subscriber, passing demand up and converted items
 * down. Either end may be attached first: collect and handleSubscribe each record their side, and
 * whichever call completes the pair hands this transformer to the downstream as its publisher.
 * request and cancel go straight to the upstream. handleNext runs the subclass's transform and
 * acts on the result's status, while complete closes the downstream at most once.
 */
package com.calnolio.actor.async.streams._transformer;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.actor.async.streams.Transformer;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * A transformer passes items from its input to its output without caching,
 * converting each one with {@link #transform}.
 */
@EnhancedBySuperJava
public abstract class AbstractTransformer<T, S> implements Transformer<T, S> {

    private Publisher<T> upstream;
    private Subscriber<S> downstream;
    private boolean completed;

    protected abstract @NotNull TransformResult<S> transform(T value);

    @Override
    public final void collect(Subscriber<S> subscriber) {
        // Each transformer serves a single downstream, so a second collect is rejected instead of
        // silently replacing the first.
        if (this.downstream != null) {
            throw new IllegalStateException("Do not add more than one subscriber to a publisher.");
        }
        this.downstream = subscriber;
        // The downstream is only told about this publisher once the upstream exists, because its
        // first request must have somewhere to go.
        if (this.upstream != null) {
            subscriber.handleSubscribe(this);
        }
    }

    @Override
    public final void handleSubscribe(Publisher<T> upstream) {
        if (this.upstream != null) {
            throw new IllegalStateException("Do not add a subscriber to more than one publisher.");
        }
        this.upstream = upstream;
        // The order of the two wiring calls is free: whichever comes second announces the link
        // downstream.
        if (this.downstream != null) {
            downstream.handleSubscribe(this);
        }
    }

    @Override
    public void request(int n) {
        if (this.upstream == null) {
            throw new IllegalStateException("Call #handleSubscribe(Publisher) first..");
        }
        this.upstream.request(n);
    }

    @Override
    public void cancel() {
        if (this.upstream == null) {
            throw new IllegalStateException("Call #handleSubscribe(Publisher) first..");
        }
        this.upstream.cancel();
    }

    @Override
    public final void handleNext(@NotNull T item) {
        if (this.downstream == null) {
            throw new IllegalStateException("Call #collect(Subscriber) first..");
        }

        TransformResult<S> result = transform(item);
        // A SKIPPED result matches neither case, so nothing is forwarded and the item is dropped.
        switch (result.getType()) {
            case COMPLETED:
                this.downstream.handleNext(result.getResult());
                // The final item is delivered before the downstream is closed, so it is not lost.
                complete();
                break;
            case TRANSFORMED:
                this.downstream.handleNext(result.getResult());
                break;
        }
    }

    @Override
    public final void failure(Failure e) {
        this.downstream.failure(e);
    }

    @Override
    public final void complete() {
        // The flag stops a second close, for example when a COMPLETED result has already closed
        // the downstream and the upstream then calls complete as well.
        if (!completed) {
            downstream.complete();
            completed = true;
        }
    }

    /**
     * Package-private so that subclasses such as the limit transformer can cancel the upstream
     * directly.
     */
    final Publisher<T> getUpstream() {
        return upstream;
    }
}
