/*
 * Publishes the ints from 1 to count through AbstractPublisher's hasNext and getNext, throwing a
 * conflict failure instead of yielding failAt. With count 5 and failAt 3 it yields 1 and 2, then
 * fails. close sets closed for tests to read.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.streams.AbstractPublisher;

/**
 * Publishes 1 to count; fails when it reaches failAt (0: never).
 */
final class Numbers extends AbstractPublisher<Integer> {
    private final int count;
    private final int failAt;
    private int next = 1;
    boolean closed;

    Numbers(final int count, final int failAt) {
        this.count = count;
        this.failAt = failAt;
    }

    @Override
    protected boolean hasNext() {
        return next <= count;
    }

    @Override
    protected Integer getNext() {
        // next is not advanced before the throw, so a repeated call fails again at the same
        // number.
        if (next == failAt) {
            throw new ActorRuntimeException(Failure.conflict("failed at " + failAt));
        }
        return next++;
    }

    @Override
    protected void open() {
    }

    @Override
    protected void close() {
        closed = true;
    }
}
