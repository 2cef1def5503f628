/*
 * Carries a request count, or a stop or cancel marker, through the queue shared by
 * ActorJobPublisher and JobSubscriber.
 */
package com.calnolio.actor.async.streams._jobs;

import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
final class JobRequest {

    /**
     * Both markers hold the same value, so isStop and isCancel tell them apart by identity.
     */
    static final JobRequest stop = new JobRequest(Integer.MIN_VALUE);
    static final JobRequest cancel = new JobRequest(Integer.MIN_VALUE);
    private final int value;

    JobRequest(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    boolean isStop() {
        return this == stop;
    }

    boolean isCancel() {
        return this == cancel;
    }
}
