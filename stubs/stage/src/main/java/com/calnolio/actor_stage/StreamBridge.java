// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.base.io.sugar.IoBiConsumer;
import com.calnolio.base.io.sugar.IoFunction;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries a stream from a publisher on one actor (the source) to a subscriber on another (the sink): items are
 * written with the source's writer and read with the sink's reader; requests and cancel go the other way.
 * A null host stands for the actor-less side.
 */
final class StreamBridge<T> implements Publisher<T> {
    /**
     * Opens the source's publisher on the source's thread and hands it on with the writer of its items, or fails.
     */
    interface Source<T> {
        void open(Opened<T> onOpened, Consumer<Failure> onFailure);
    }

    interface Opened<T> {
        void accept(Publisher<T> publisher, IoBiConsumer<T, ReturnValueWriter> writer);
    }

    private final Stage stage;
    @Nullable
    private final ActorHost sourceHost;
    @Nullable
    private final ActorHost sinkHost;
    private final Source<T> source;
    private final IoFunction<ReturnValueReader, T> reader;
    private IoBiConsumer<T, ReturnValueWriter> writer;
    private Subscriber<T> subscriber;
    private Publisher<T> upstream;
    /**
     * Set on the source's thread once the source has completed or failed: it takes no more request or cancel.
     */
    private boolean ended;

    StreamBridge(final Stage stage, @Nullable final ActorHost sourceHost, @Nullable final ActorHost sinkHost, final Source<T> source,
                 final IoFunction<ReturnValueReader, T> reader) {
        this.stage = stage;
        this.sourceHost = sourceHost;
        this.sinkHost = sinkHost;
        this.source = source;
        this.reader = reader;
    }

    @Override
    public void collect(final Subscriber<T> subscriber) {
        if (this.subscriber != null) {
            throw new IllegalStateException("only one subscriber allowed");
        }
        this.subscriber = subscriber;
        stage.deliver(sourceHost, () -> source.open((publisher, itemWriter) -> {
            writer = itemWriter;
            publisher.collect(new SourceSubscriber());
        }, this::fail));
    }

    @Override
    public void request(final int count) {
        toSource(() -> upstream.request(count));
    }

    @Override
    public void cancel() {
        toSource(() -> upstream.cancel());
    }

    /**
     * Passes a request or cancel on to the source, unless it has ended.
     */
    private void toSource(final Runnable runnable) {
        stage.deliver(sourceHost, () -> {
            if (!ended) {
                runnable.run();
            }
        });
    }

    private void fail(final Failure failure) {
        final Failure carried = Stage.carried(failure);
        stage.deliver(sinkHost, () -> subscriber.failure(carried));
    }

    /**
     * Subscribes at the source, on the source's thread.
     */
    private final class SourceSubscriber implements Subscriber<T> {
        @Override
        public void handleSubscribe(final Publisher<T> publisher) {
            upstream = publisher;
            stage.deliver(sinkHost, () -> subscriber.handleSubscribe(StreamBridge.this));
        }

        @Override
        public void handleNext(@NotNull final T next) {
            final byte[] bytes;
            try {
                bytes = Wire.bytes(out -> writer.accept(next, out));
            } catch (final Throwable t) {
                upstream.cancel();
                fail(sourceHost == null ? Failure.error(stage.staticLogException(t)) : sourceHost.failureOf(t));
                return;
            }
            stage.deliver(sinkHost, () -> {
                final T item;
                try {
                    item = reader.apply(Wire.reader(bytes));
                } catch (final Throwable t) {
                    cancel();
                    subscriber.failure(sinkHost == null ? Failure.error(stage.staticLogException(t)) : sinkHost.failureOf(t));
                    return;
                }
                subscriber.handleNext(item);
            });
        }

        @Override
        public void complete() {
            ended = true;
            stage.deliver(sinkHost, subscriber::complete);
        }

        @Override
        public void failure(final Failure failure) {
            ended = true;
            fail(failure);
        }
    }
}
