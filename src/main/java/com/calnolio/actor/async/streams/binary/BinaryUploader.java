/*
 * Reads a read tunnel in chunks of up to CHUNK_SIZE bytes and pushes each chunk as a byte list to
 * one subscriber. collect opens the tunnel and then announces itself, so the subscriber's first
 * request already finds the tunnel open. request sends chunks while demand remains, and when the
 * tunnel has no more data it completes the subscriber and closes the tunnel. A request made from
 * inside handleNext only raises the counter that the running loop consumes. Filtering and limiting
 * are not supported.
 */
package com.calnolio.actor.async.streams.binary;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.sugar.IoSupplier;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;

import java.io.IOException;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * The binary upload publisher pushes byte lists to the subscriber from an input byte tunnel.
 */
@EnhancedBySuperJava
public final class BinaryUploader implements Publisher<IByteList> {

    private static final int CHUNK_SIZE = 7900;

    public static Publisher<IByteList> uploadFile(FilePath path) {
        return new BinaryUploader(() -> FileTunnels.read(path));
    }

    public static Publisher<IByteList> upload(IoSupplier<RByteTunnel> tunnelIoSupplier) {
        return new BinaryUploader(tunnelIoSupplier);
    }

    private final IoSupplier<RByteTunnel> supplier;
    private Subscriber<IByteList> subscriber;
    private @Nullable RByteTunnel tunnel;
    /**
     * Holds the outstanding demand and also shows whether a send loop is already running further
     * up the stack.
     */
    private int requested;

    private BinaryUploader(IoSupplier<RByteTunnel> supplier) {
        this.supplier = supplier;
    }

    @Override
    public Publisher<IByteList> filter(Predicate<? super IByteList> predicate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Publisher<IByteList> limit(int limit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void collect(Subscriber<IByteList> subscriber) {
        if (this.subscriber != null) {
            throw new IllegalStateException("only one subscriber allowed");
        }
        this.subscriber = subscriber;
        try {
            this.tunnel = supplier.get();
            // With a subscriber that requests during handleSubscribe, the whole send loop may run
            // inside this call.
            subscriber.handleSubscribe(this);
        } catch (IOException e) {
            Tracer.enhanceThrowable(e);
            subscriber.failure(Failure.error(ActorAccess.context(Actor.current()).actorLog().applicationLogger().yellow(e.getMessage(), e)));
        }
    }

    @Override
    public void request(int n) {
        // A request before a successful collect, or after the stream has ended, is rejected.
        if (tunnel == null) {
            throw new IllegalStateException();
        }
        requested += n;
        // For example, the downloader's first request(256) raises requested from 0 to 256 and
        // starts the loop. Its request(1) inside handleNext raises it to 257 and returns, and the
        // loop's decrement brings it back to 256.
        if (requested > n) {
            return; // asked for within handleNext: the loop below, further up the stack, sends these chunks as well
        }
        try {
            if (!tunnel.isOpen()) {
                return;
            }
            // An already-drained tunnel completes the subscriber at once, without sending an empty
            // chunk.
            if (!tunnel.available()) {
                subscriber.complete();
                tunnel.close();
                tunnel = null;
                return;
            }
            while (requested > 0) {
                subscriber.handleNext(IByteList.of(tunnel, CHUNK_SIZE));
                // The subscriber may have cancelled during handleNext, which clears or closes the
                // tunnel, so the loop stops.
                if ((tunnel == null) || (!tunnel.isOpen())) {
                    break;
                }
                // Checking after each chunk completes the subscriber right after the last chunk
                // instead of waiting for the next request.
                if (!tunnel.available()) {
                    subscriber.complete();
                    tunnel.close();
                    tunnel = null;
                    break;
                }
                requested--;
            }
        } catch (IOException e) {
            // A read failure is logged as a bug and reported, and the tunnel is closed and cleared
            // so it is not read again.
            subscriber.failure(Failure.error(Actor.current().logBug(e)));
            if (tunnel.isOpen()) {
                try {
                    tunnel.close();
                } catch (IOException ioe) {
                    Tracer.enhanceThrowable(ioe);
                    ActorAccess.context(Actor.current()).actorLog().applicationLogger().yellow(ioe.getMessage(), ioe);
                } finally {
                    tunnel = null;
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Cancelling after the stream has ended or was already cancelled does nothing.
        if (tunnel == null) {
            return;
        }
        try {
            tunnel.close();
            tunnel = null;
        } catch (IOException e) {
            subscriber.failure(Failure.error(Actor.current().logBug(e)));
        }
    }
}
