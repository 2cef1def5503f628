/*
 * Keeps a per-thread chain of origins so that stacks captured inside a task can be extended with
 * where that task was started. withOrigin installs an origin in a ThreadLocal for the duration of
 * a task run through Runner, and the Runner frame marks where captured stacks are cut. backtrace
 * and origin read the current value, while enhanceThrowable walks a throwable's causes and
 * suppressed exceptions and splices origin entries in below the Runner frame. Whether an origin
 * holds a real captured stack or only added comments depends on the fullStackTraces flag, read
 * from a system property at class load and again in reloadConfiguration.
 */
package com.calnolio.actor._stageintegration;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Backtrace;
import com.calnolio.actor.async._internal.backtrace.StackSupplier;
import com.calnolio.actor.async._internal.backtrace.entry.CommentEntry;
import com.calnolio.actor.async._internal.backtrace.entry.ExtendedCommentEntry;
import com.calnolio.actor.async._internal.backtrace.entry.SeparatorEntry;
import com.calnolio.actor.async._internal.backtrace.entry.StackTraceElementEntry;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class Tracer
{
    private Tracer()
    {
    }

    /**
     * Caps how many suppliers an origin chain keeps. For example, a child of a parent holding 20
     * suppliers gets min(20, 21) = 20, so the oldest ancestor is dropped.
     */
    private static final int MAX_ORIGIN_DEPTH = 20;

    /**
     * Holds the origin of the task currently running on this thread, or null outside any
     * withOrigin call.
     */
    private static final ThreadLocal<Origin> currentOrigin = new ThreadLocal<>();
    /**
     * Read only when an Origin is constructed, so a reload affects only origins created
     * afterwards.
     */
    private static boolean fullStackTraces;

    static
    {
        // Sets the flag from the system property before any Origin can be built.
        reloadConfiguration();
    }

    public static void withOrigin(@Nullable final Origin origin, @NotNull final Runnable task)
    {
        // The previous origin is saved and restored in finally, so nested calls hand the outer
        // origin back even when the task throws.
        final Origin existingOrigin = currentOrigin.get();
        currentOrigin.set(origin);
        try
        {
            // Running through Runner puts its frame on the stack; captureStack and attachOrigin
            // cut off everything below it.
            Runner.execute(task);
        }
        finally
        {
            currentOrigin.set(existingOrigin);
        }
    }

    @NotNull
    public static Backtrace backtrace()
    {
        // Pairs the caller's trimmed stack with the current origin's suppliers; outside any origin
        // the chain is empty.
        return new Backtrace(captureStack(), currentOrigin.get() == null ? List.of() : Arrays.asList(currentOrigin.get().suppliers));
    }

    @NotNull
    public static Origin origin(@NotNull final String title)
    {
        // The new origin links to the thread's current one as its parent; it takes effect only
        // when passed to withOrigin.
        return new Origin(title, currentOrigin.get());
    }

    @Contract(mutates = "param1")
    public static void enhanceThrowable(@NotNull final Throwable throwable)
    {
        enhanceThrowable(throwable, currentOrigin.get());
    }

    @Contract(mutates = "param1")
    public static void enhanceThrowable(@NotNull final Throwable throwable, @Nullable final Origin origin)
    {
        // Breadth-first walk over causes and suppressed throwables; the visited set keeps cycles
        // or shared throwables from being processed twice.
        final Queue<Throwable> queue = new ArrayDeque<>(List.of(throwable));
        final Set<Throwable> visited = new HashSet<>();
        while (!queue.isEmpty())
        {
            final Throwable thr = queue.poll();
            if (!visited.add(thr))
                continue;

            Optional.ofNullable(thr.getCause()).ifPresent(queue::add);
            queue.addAll(Arrays.asList(thr.getSuppressed()));


            if (thr instanceof ActorRuntimeException)
                fillEmptyStack((ActorRuntimeException)thr);
            else
                attachOrigin(thr, origin);
        }
    }

    public static void reloadConfiguration()
    {
        // Boolean.getBoolean yields true only when the property is set to "true", ignoring case;
        // if it is absent the flag is false.
        fullStackTraces = Boolean.getBoolean("actor.fullStackTraces");
    }

    @NotNull
    private static StackSupplier captureStack()
    {
        //The Throwable records the stack at call time, not when the supplier is evaluated
        final Throwable token = new Throwable();
        // Frames come innermost first. takeWhile keeps frames up to the first Runner frame, and
        // dropWhile then strips the leading Tracer frames, including those of Origin, so the stack
        // starts at the real caller.
        return () -> Arrays.stream(token.getStackTrace())
                    .takeWhile(Tracer::isNotRunnerFrame)
                    .dropWhile(Tracer::isTracerFrame)
                    .map(StackTraceElementEntry::new);
    }

    private static boolean isTracerFrame(@NotNull final StackTraceElement element)
    {
        // The "$" prefix also matches nested classes such as Origin and Runner.
        return element.getClassName().equals(Tracer.class.getName())
               || element.getClassName().startsWith(Tracer.class.getName() + "$");
    }

    private static boolean isNotRunnerFrame(@NotNull final StackTraceElement element)
    {
        return !element.getClassName().equals(Runner.class.getName());
    }

    private static void attachOrigin(@NotNull final Throwable throwable, @Nullable final Origin origin)
    {
        if (origin == null)
            return;

        final List<StackTraceElement> elements = new ArrayList<>();
        boolean foundRunner = false;
        // Copies frames up to, but not including, the first Runner frame.
        for (final StackTraceElement element : throwable.getStackTrace())
        {
            if (!isNotRunnerFrame(element))
            {
                foundRunner = true;
                break;
            }

            elements.add(element);
        }
        // Without a Runner frame, the throwable was not raised inside withOrigin on this stack and
        // is left untouched. Otherwise the frames below Runner are replaced by the origin's
        // entries.
        if (foundRunner)
        {
            Arrays.stream(origin.suppliers)
                    .flatMap(StackSupplier::get)
                    .map(Backtrace.Entry::asStackTraceElement)
                    .forEach(elements::add);
            throwable.setStackTrace(elements.toArray(StackTraceElement[]::new));
        }
    }

    private static void fillEmptyStack(@NotNull final ActorRuntimeException exception)
    {
        //Set the stacktrace to the built-in backtrace
        final StackTraceElement[] stackTrace = exception.getStackTrace();
        // Only an empty stack is replaced with the failure's backtrace; existing frames are kept.
        if (stackTrace.length == 0)
        {
            exception.setStackTrace(exception.failure().backtrace().stream().map(Backtrace.Entry::asStackTraceElement).toArray(StackTraceElement[]::new));
        }
    }

    @EnhancedBySuperJava
    public static final class Origin
    {
        /**
         * Index 0 is this origin's own segment, followed by its ancestors, nearest first.
         */
        @NotNull
        private final StackSupplier[] suppliers;

        /**
         * Null in full-stack mode, which makes both addComment overloads do nothing.
         */
        @Nullable
        private final List<Backtrace.Entry> comments;

        private Origin(@NotNull final String title, @Nullable final Origin parent)
        {
            // Full mode captures the real stack at creation. Light mode streams the comments list
            // lazily, so comments added later still show up when the supplier is evaluated.
            if (fullStackTraces)
            {
                comments = null;
                suppliers = buildSuppliers(title, captureStack(), parent);
            }
            else
            {
                comments = new ArrayList<>();
                suppliers = buildSuppliers(title, comments::stream, parent);
            }
        }

        public void addComment(@NotNull final String content)
        {
            if (comments != null)
                comments.add(new CommentEntry(content));
        }

        public void addComment(@NotNull final Class<?> callingClass, @NotNull final String callingMethod, @Nullable final String fileName, final int lineNumber)
        {
            if (comments != null)
                comments.add(new ExtendedCommentEntry(callingClass, callingMethod, fileName, lineNumber));
        }

        @Override
        public String toString()
        {
            // The empty current stack makes the text show only the origin chain.
            final Backtrace backtrace = new Backtrace(Stream::empty, Arrays.asList(suppliers));
            return backtrace.toString();
        }

        @NotNull
        private static StackSupplier[] buildSuppliers(@NotNull final String title, @NotNull final StackSupplier stack, @Nullable final Origin parent)
        {
            // Each segment opens with a separator carrying the origin's title.
            final StackSupplier start = () -> Stream.concat(Stream.of(new SeparatorEntry(title)), stack.get());
            if (parent == null)
                return new StackSupplier[] {start};

            final int newSize = Math.min(MAX_ORIGIN_DEPTH, parent.suppliers.length + 1);
            final StackSupplier[] suppliers = new StackSupplier[newSize];
            suppliers[0] = start;
            // Copies the parent's first newSize - 1 suppliers, so at the cap the deepest ancestor
            // is left out.
            System.arraycopy(parent.suppliers, 0, suppliers, 1, newSize - 1);

            return suppliers;
        }
    }

    //Its frame marks where a task started; frames below it are cut from captured stacks
    @EnhancedBySuperJava
    private static final class Runner
    {
        private static void execute(@NotNull final Runnable task)
        {
            // Exceptions from the task propagate unchanged to withOrigin, whose finally still
            // restores the previous origin.
            task.run();
        }
    }
}
