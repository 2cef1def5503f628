/*
 * Bridges a publisher running on a job thread to a downstream subscriber that runs elsewhere.
 * handleSubscribe blocks in a loop, taking JobRequests from the shared queue and turning them into
 * request or cancel calls on the upstream. handleNext, complete and failure pass through the
 * dispatcher. A stop marker ends the loop, and complete, failure and cancel each enqueue one.
 */
package com.calnolio.actor.async.streams._jobs;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class JobSubscriber<T> implements Subscriber<T> {

    private final BlockingQueue<JobRequest> requests;
    private final Subscriber<T> downstream;
    private final Consumer<Runnable> dispatcher;

    // package private, since usually the ActorJobPublisher is the one wanting to use this.
    JobSubscriber(@NotNull BlockingQueue<JobRequest> requests, @NotNull Subscriber<T> downstream, @NotNull Consumer<Runnable> dispatcher) {
        this.requests = requests;
        this.downstream = downstream;
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleSubscribe(Publisher<T> upStream) {
        do {
            final JobRequest request = takeRequest();
            try {
                if (request.isStop()) return;
                if (request.isCancel()) {
                    upStream.cancel();
                    // Cancel does not leave the loop at once; it queues a stop, and the loop
                    // returns only when that stop is taken.
                    requestStop();
                    continue;
                }
                upStream.request(request.getValue());
            } catch (ActorRuntimeException dontEnhanceAnyMore) {
                failure(dontEnhanceAnyMore.failure());
                requestStop();
            } catch (RuntimeException e) {
                reportError(e);
                requestStop();
            }
        } while (true);
    }

    @Override
    public void handleNext(@NotNull T next) {
        dispatcher.accept(() -> downstream.handleNext(next));
    }

    @Override
    public void failure(Failure failure) {
        dispatcher.accept(() -> downstream.failure(failure));
        requestStop();
    }

    @Override
    public void complete() {
        dispatcher.accept(downstream::complete);
        requestStop();
    }

    @NotNull
    private JobRequest takeRequest() {
        try {
            return requests.take();
        } catch (InterruptedException e) {
            // An interrupt is reported downstream and becomes a stop, so the loop returns.
            reportError(e);
            return JobRequest.stop;
        }
    }

    private void reportError(Exception e) {
        // Actor.current() is evaluated inside the dispatched task, so the bug is logged in the
        // context the dispatcher runs it in.
        dispatcher.accept(() -> downstream.failure(Failure.error(Actor.current().logBug(e))));
    }

    private void requestStop() {
        this.requests.add(JobRequest.stop);
    }
}
