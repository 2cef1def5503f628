package com.calnolio.actor.async._internal.backtrace.entry;

import com.calnolio.actor.async.Backtrace;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * Stack trace entry that moves all of its contents into the {@link StackTraceElement} declaringClass.<br>
 * The idea is to allow a single <b>Promise</b> stacktrace entry to show text from some context in general.
 *
 * @see ExtendedCommentEntry
 * @see com.calnolio.actor.async.Promise#comment(String)
 */
@EnhancedBySuperJava
public final class CommentEntry implements Backtrace.Entry {

    /**
     * Rendered as a single frame whose class name is the whole text, so the text is the first
     * thing printed.
     */
    @NotNull private final String text;

    public CommentEntry(@NotNull String text) {
        this.text = text;
    }

    /**
     * All text becomes the class name, with an empty method name and line -1 (unknown), so the JDK
     * prints it as "text.(Unknown Source)".
     */
    @Override
    public @NotNull StackTraceElement asStackTraceElement() {
        // All the text goes into StackTraceElement#className, so that it's the first thing printed.
        return new StackTraceElement(text, "", null, -1);
    }

    /**
     * Returns the raw text, without the suffix the stack trace form adds.
     */
    @Override
    public String toString() {
        return text;
    }
}
