/*
 * Writes a stream of byte lists into a write tunnel and reports the outcome through an error
 * callback and a completion callback. The static factories bind these callbacks to a pending
 * promise of the current actor. The tunnel is opened only when the publisher subscribes, which is
 * also when the first 256 chunks are requested. After that, each written chunk requests one more.
 * A failed open cancels the upstream. complete closes the tunnel and then runs the completion
 * callback, and failure reports the error and closes the tunnel.
 */
package com.calnolio.actor.async.streams.binary;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.sugar.IoSupplier;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.ShallOverwriteFileCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A binary downloader is a non-blocking subscriber/sink that reads a byte stream
 * in chunks and writes it to a byte tunnel.
 */
@EnhancedBySuperJava
public final class BinaryDownloader implements Subscriber<IByteList> {

    /**
     * Downloads the file to the given path and completes the promise when the downloading is finished.
     */
    public static Promise<Void> downloadFile(FilePath path, Publisher<IByteList> publisher) {
        PendingPromise<Void> promise = Actor.current().promisePending();
        // The overwrite callback makes an existing file at the path get replaced, and it takes
        // effect only when the tunnel is opened on subscribe.
        publisher.collect(new BinaryDownloader(() -> FileTunnels.create(path, ShallOverwriteFileCallback.OVERWRITE),
                promise::fail, () -> promise.ok(null)));
        return promise;
    }

    public static Promise<Void> download(IoSupplier<WByteTunnel> tunnelIoSupplier, Publisher<IByteList> publisher) {
        PendingPromise<Void> promise = Actor.current().promisePending();
        publisher.collect(new BinaryDownloader(tunnelIoSupplier, promise::fail, () -> promise.ok(null)));
        return promise;
    }

    private final IoSupplier<WByteTunnel> supplier;
    private final Consumer<Failure> errorHandler;
    private final Runnable completionHandler;
    private Publisher<IByteList> upstream;
    private WByteTunnel tunnel;

    private BinaryDownloader(IoSupplier<WByteTunnel> supplier, Consumer<Failure> errorHandler, Runnable completionHandler) {
        this.supplier = supplier;
        this.errorHandler = errorHandler;
        this.completionHandler = completionHandler;
    }

    @Override
    public void handleSubscribe(Publisher<IByteList> upstream) {
        this.upstream = upstream;
        try {
            // Opening here rather than in the constructor means nothing is opened until a
            // publisher actually subscribes.
            this.tunnel = supplier.get();
        } catch (OpenTunnelFailedException e) {
            Tracer.enhanceThrowable(e);
            // An unexpected IO error during opening is logged as a bug, while other open failures
            // are logged as application warnings with their message.
            if (e.reason == OpenTunnelFailedException.Reason.UNEXPECTED_IO_EXCEPTION) {
                errorHandler.accept(Failure.error(Actor.current().logBug(e)));
            } else {
                errorHandler.accept(Failure.error(ActorAccess.context(Actor.current()).actorLog().applicationLogger().yellow(e.getMessage(), e)));
            }
        } catch (IOException e) {
            Tracer.enhanceThrowable(e);
            errorHandler.accept(Failure.error(ActorAccess.context(Actor.current()).actorLog().applicationLogger().yellow(e.getMessage(), e)));
        }
        // The tunnel is still null if opening failed, so the upstream is cancelled instead of
        // asked for data.
        if (tunnel == null) {
            upstream.cancel();
        } else {
            // Sets up a window of 256 outstanding chunks, and handleNext keeps it full by
            // requesting one chunk per chunk written.
            upstream.request(256);
        }
    }

    @Override
    public void handleNext(@NotNull IByteList bytes) {
        try {
            // Each chunk is copied into a fresh array before it is written.
            tunnel.write(ByteBuffer.wrap(bytes.toArray()));
            upstream.request(1);
        } catch (IOException e) {
            Tracer.enhanceThrowable(e);
            // The upstream is cancelled before the error is reported, so it stops sending chunks
            // to a broken tunnel.
            upstream.cancel();
            failure(Failure.error(ActorAccess.context(Actor.current()).actorLog().applicationLogger().yellow(e.getMessage(), e)));
        }
    }

    @Override
    public void failure(Failure e) {
        try {
            errorHandler.accept(e);
        } finally {
            // Closing in finally releases the tunnel even if the error handler throws.
            if (tunnel != null) {
                try {
                    tunnel.close();
                } catch (IOException closeException) {
                    Tracer.enhanceThrowable(closeException);
                    ActorAccess.context(Actor.current()).actorLog().applicationLogger().yellow(closeException.getMessage(), closeException);
                }
            }
        }
    }

    @Override
    public void complete() {
        try {
            // The completion callback runs only after a successful close, and a failed close goes
            // to the error handler instead.
            tunnel.close();
            completionHandler.run();
        } catch (IOException e) {
            Tracer.enhanceThrowable(e);
            errorHandler.accept(Failure.error(ActorAccess.context(Actor.current()).actorLog().applicationLogger().yellow(e.getMessage(), e)));
        }
    }

}
