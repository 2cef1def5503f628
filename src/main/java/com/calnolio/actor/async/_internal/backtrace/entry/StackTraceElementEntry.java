package com.calnolio.actor.async._internal.backtrace.entry;

import com.calnolio.actor.async.Backtrace;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * Passthrough implementation for StackTraceElement that wraps a stack trace element through.
 * Fast path, very simple.
 */
@EnhancedBySuperJava
public final class StackTraceElementEntry implements Backtrace.Entry {

    @NotNull private final StackTraceElement element;

    public StackTraceElementEntry(@NotNull StackTraceElement element) {
        this.element = element;
    }

    /**
     * Returns the wrapped element itself, so it prints exactly as the captured frame.
     */
    @Override
    public @NotNull StackTraceElement asStackTraceElement() {
        return element;
    }

    /**
     * The same text the JDK prints for that frame.
     */
    @Override
    public String toString() {
        return element.toString();
    }
}
