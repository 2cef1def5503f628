package com.calnolio.actor.async._internal.backtrace.entry;

import com.calnolio.actor.async.Backtrace;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * Stack trace entry that is used to show asynchronous splits.<br>
 * It is printed as a line starting with "--- " followed by its title.
 */
@EnhancedBySuperJava
public final class SeparatorEntry implements Backtrace.Entry {

    @NotNull private final String title;

    public SeparatorEntry(@NotNull String title) {
        this.title = title;
    }

    @Override
    public @NotNull StackTraceElement asStackTraceElement() {
        // Split actor + method here, but it's not a Java method:
        // → first part is actor name (goes to declaringClass)
        // → rest of the title (if any) is our fake-method
        String[] titleParts = title.split("\\.", 2);
        // Splits at the first dot only. "Cart.load.all" gives class "--- Cart" and method
        // "load.all". "Cart" alone gives an empty method name.
        return new StackTraceElement("--- " + titleParts[0], titleParts.length == 2 ? titleParts[1] : "", null, -1);
    }

    @Override
    public String toString() {
        return "--- " + title;
    }
}
