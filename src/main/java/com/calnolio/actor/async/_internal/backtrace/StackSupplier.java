package com.calnolio.actor.async._internal.backtrace;

import com.calnolio.actor.async.Backtrace;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Functional interface for providing stack trace entries to be inserted into a <b>Promise</b> callback.
 */
@FunctionalInterface
@EnhancedBySuperJava
public interface StackSupplier {

    /**
     * Obtain the stack stream to attach to the promise
     */
    @NotNull Stream<Backtrace.Entry> get();
}
