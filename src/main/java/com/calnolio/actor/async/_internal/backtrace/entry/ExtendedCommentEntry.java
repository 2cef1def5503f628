package com.calnolio.actor.async._internal.backtrace.entry;

import com.calnolio.actor.async.Backtrace;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.module.ModuleDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stack trace entry which can provide slightly extended metadata that will be printed as a StackTraceElement.<br>
 * OTOH: See {@link CommentEntry} for a simpler solution in cases where you do not have to specify Type, Method, File, Line numbers.
 *
 * @see com.calnolio.actor.async.Promise#comment(Class, String, String, int)
 */
@EnhancedBySuperJava
public final class ExtendedCommentEntry implements Backtrace.Entry {

    @NotNull private final Class<?> type;
    @NotNull private final String methodName;
    @Nullable private final String fileName;
    private final int lineNumber;

    public ExtendedCommentEntry(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
        this.type = type;
        this.methodName = methodName;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }

    @Override
    public @NotNull StackTraceElement asStackTraceElement() {
        ModuleDescriptor moduleDescriptor = type.getModule().getDescriptor();
        String moduleName = moduleDescriptor == null ? null : moduleDescriptor.name();
        String moduleVersion = moduleDescriptor == null ? null : moduleDescriptor.rawVersion().orElse(null);
        return new StackTraceElement(null, moduleName, moduleVersion, type.getName(), methodName, fileName, lineNumber);
    }

    /**
     * Builds the element on each call, so this text always matches the printed stack trace line.
     */
    @Override
    public String toString() {
        return asStackTraceElement().toString();
    }
}
