/*
 * Runs a supplied publisher inside an actor background job and relays it to a subscriber through
 * the actor. collect starts the job, which builds the inner publisher and a JobSubscriber. request
 * and cancel only enqueue JobRequests on a queue that the JobSubscriber drains on the job thread,
 * and downstream signals go back through actor.postRunnable.
 */
package com.calnolio.actor.async.streams._jobs;

import com.calnolio.actor.Actor;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

@EnhancedBySuperJava
public final class ActorJobPublisher<T> implements Publisher<T> {

    private final Actor actor;
    private final Supplier<Publisher<T>> publisherSupplier;
    private BlockingQueue<JobRequest> requests;

    public ActorJobPublisher(Actor actor, Supplier<Publisher<T>> publisherSupplier) {
        this.actor = actor;
        this.publisherSupplier = publisherSupplier;
    }

    @Override
    public void collect(Subscriber<T> subscriber) {
        this.requests = new LinkedBlockingQueue<>();
        ActorAccess.context(actor).executeBackgroundJob(() -> {
            Publisher<T> publisher = publisherSupplier.get();
            JobSubscriber<T> jobSubscriber = new JobSubscriber<>(requests, subscriber, actor::postRunnable);
            // Posted before the inner collect, so downstream requests can queue up before the
            // JobSubscriber starts taking them.
            actor.postRunnable(() -> subscriber.handleSubscribe(this));
            publisher.collect(jobSubscriber);
            return null;
        }).catchThenDontWait(subscriber::failure);
    }

    @Override
    public void request(int count) {
        // The queue is created in collect, so collect has to run first.
        this.requests.add(new JobRequest(count));
    }

    @Override
    public void cancel() {
        this.requests.add(JobRequest.cancel);
    }


}
