package com.calnolio.actor.async;

import com.calnolio.actor.async._internal.backtrace.StackSupplier;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * A backtrace which can be used to inspect the stack leading to a {@link Failure}.
 */
@EnhancedBySuperJava
public final class Backtrace implements Iterable<Backtrace.Entry> {

  /**
   * Entry class for a backtrace.
   */
  @ApiStatus.NonExtendable
  @EnhancedBySuperJava
  public interface Entry {

    /**
     * Converts this entry to a {@link StackTraceElement}.
     */
    @NotNull
    StackTraceElement asStackTraceElement();

    @Override
    String toString();
  }

  @NotNull
  private final StackSupplier headSupplier;
  @NotNull
  private final List<StackSupplier> suppliers;


  @ApiStatus.Internal
  public Backtrace(@NotNull final StackSupplier headSupplier, @NotNull final List<StackSupplier> suppliers) {
    this.headSupplier = headSupplier;
    // Copied so later changes to the caller's list cannot alter this backtrace; List.copyOf also
    // rejects null elements.
    this.suppliers = List.copyOf(suppliers);
  }

  /**
   * Returns this backtrace as a stream of entries.
   */
  @NotNull
  public Stream<Entry> stream() {
    // Sequential stream over the default iterator-based spliterator, so entries keep their order.
    return StreamSupport.stream(spliterator(), false);
  }

  @NotNull
  @Override
  public Iterator<Entry> iterator() {
    // Streams are rebuilt from the suppliers on every iteration, so each walk, including toString,
    // queries them again; the head entries always come first.
    final Stream<Entry> firstStream = headSupplier.get();
    final Stream<Entry> restStream = suppliers.stream().flatMap(StackSupplier::get);
    return Stream.concat(firstStream, restStream).iterator();
  }

  @Override
  public String toString() {
    final StringBuilder stringBuilder = new StringBuilder();
    for(final Entry entry : this) {
      // Each entry becomes one line in the familiar Java stack trace form, a tab, "at ", the
      // entry, a newline.
      stringBuilder.append("\tat ").append(entry).append('\n');
    }
    return stringBuilder.toString();
  }
}
