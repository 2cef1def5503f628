package com.calnolio.actor.async.streams;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.interfaces.Logger;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.log.records.LogRecord;

import java.util.function.Consumer;

/**
 * Simple {@link Publisher} implementation, that handles all signals, so the sub class needs only to handle actual data.
 * One way of using it looks like the following example (compare the variable part of
 * {@link Publisher#filter(java.util.function.Predicate)})
 * <pre>
 * &commat;EnhancedBySuperJava
 * public final class FilterTransformer<T> extends AbstractTransformer<T, T> {
 *
 *     private final Predicate<T> filter;
 *
 *     public FilterTransformer(Predicate<T> filter) {
 *         this.filter = filter;
 *     }
 *
 *     &commat;Override
 *     protected T getNext() {
 *         T next;
 *         do {
 *             next = upStream().requestSingleElement();
 *         } while(!filter.test(next));
 *         return next;
 *     }
 *
 *     &commat;Override
 *     protected void open() throws Exception {
 *         // nothing here
 *     }
 *
 *     &commat;Override
 *     protected void close() throws Exception {
 *         // nothing here
 *     }
 * }
 * </pre>
 * <p>
 * You might take into account that the upStream request in the code above is done in the 'I can handle the next element
 * in the queue transformer' way. This suits transformers quite well.
 * <p>
 * When using this to write your own source publisher, it might be easier to directly work with the
 * {@link Publisher#collect} and {@link Subscriber#handleNext} respectively {@link Subscriber#complete} or
 * {@link Subscriber#failure} methods. In that case getNext will often never throw an exception and usually return either
 * null or throw a {@link java.util.NoSuchElementException}.
 *
 * @param <T> the type it publishes.
 */
@EnhancedBySuperJava
public abstract class AbstractPublisher<T> implements Publisher<T> {

    /**
     * Runs every Subscriber callback. The no-arg constructor uses Runnable::run, so there
     * callbacks happen inline on the calling thread.
     */
    private final Consumer<Runnable> executor;
    private final Logger actorLogger;
    /**
     * Set once by collect and never reset, so a publisher serves one subscriber for its whole
     * life.
     */
    private Subscriber<T> subscriber;
    /**
     * True only between a successful open() and the end of the stream (finish, error or cancel).
     * request() refuses to work while it is false.
     */
    private boolean applied;
    /**
     * Guards close() so it runs at most once, whether the stream finished, failed or was
     * cancelled.
     */
    private boolean cancelled;

    /**
     * Creates a publisher executing all {@link Subscriber} calls with the given executor. Mainly useful to execute code
     * with an actor context. It is of course possible to create a publisher, that runs all calls on a different thread,
     * but it has to be made clear, that {@link #getNext()} can never on the same thread as {@link #hasNext()}.
     *
     * @param executor    to execute {@link Subscriber} calls.
     * @param actorLogger used for bug logs.
     */
    protected AbstractPublisher(Consumer<Runnable> executor, Logger actorLogger) {
        this.executor = executor;
        this.actorLogger = actorLogger;
    }

    /**
     * Creates a {@link Publisher} executing all {@link Subscriber} calls immediately.
     */
    protected AbstractPublisher() {
        executor = Runnable::run;
        actorLogger = Actor.current();
    }

    @Override
    public void collect(Subscriber<T> subscriber) {
        if (this.subscriber != null) {
            throw new IllegalStateException("only one subscriber allowed");
        }
        this.subscriber = subscriber;
        try {
            // open() runs before applied is set. If it throws, close() is never called, request()
            // stays rejected, and the failure goes to the subscriber directly, not through the
            // executor.
            open();
            applied = true;
            // handleSubscribe comes last so that the subscriber's first request already sees
            // applied as true.
            executor.accept(() -> {
                subscriber.handleSubscribe(this);
            });
        } catch (ActorRuntimeException e) {
            Tracer.enhanceThrowable(e);
            subscriber.failure(e.failure());
        } catch (Exception e) {
            Tracer.enhanceThrowable(e);
            subscriber.failure(Failure.error(logger().logBug(e)));
        }
    }

    @Override
    public void request(int count) {
        if (!applied) {
            // After finish, error or cancel, applied is false and cancelled is true, so late
            // requests are ignored. Only a request before any collect throws.
            if (cancelled) return; // this might race, but that's ok, we just do nothing!
            throw new IllegalStateException("Called request() without prior call to collect()!");
        }
        try {
            // Checked before the loop so an empty source completes on the first request, even when
            // count is zero.
            if (!hasNext()) {
                finish();
                return;
            }
            // Each element is followed by a hasNext check, so completion follows the last element
            // without another request. For example, 3 elements with request(5) deliver 3 values
            // and then complete.
            for (int i = 0; i < count; ++i) {
                T next = getNext();
                executor.accept(() -> subscriber.handleNext(next));
                // With an inline executor, handleNext may have cancelled the stream; stop without
                // touching the source again.
                if (cancelled) return; // again: we do not care if this is called once or twice. maybe might race, but ok too.
                if (!hasNext()) {
                    finish();
                    return;
                }
            }
        } catch (ActorRuntimeException e) {
            Tracer.enhanceThrowable(e);
            // The subscriber hears of the failure before close() runs. An error from that close is
            // only logged.
            executor.accept(() -> subscriber.failure(e.failure()));
            closeAfterError(e);
        } catch (Exception e) {
            Tracer.enhanceThrowable(e);
            executor.accept(() -> subscriber.failure(Failure.error(actorLogger.logBug(e))));
            closeAfterError(e);
        }
    }

    @Override
    public void cancel() {
        try {
            if (!applied) return;
            if (!cancelled) {
                cancelled = true;
                close();
            }
        } catch (Exception e) {
            actorLogger.logBug(e);
        } finally {
            // Reset even if close throws, so a cancelled publisher never delivers again.
            applied = false;
        }
    }

    protected final Logger logger() {
        return this.actorLogger;
    }

    /**
     * Notifies the sub class, that another value is requested to be passed to the subscriber.
     *
     * @return true if the stream still has values.
     * @throws Exception in case of an error - the exception will be passed to {@link Subscriber#failure}
     */
    protected abstract boolean hasNext() throws Exception;

    /**
     * @return the next data element to be passed to the subscriber. Make sure that this method might only be called
     * if {@link #hasNext()} returned true before.
     * @throws Exception in case of an error - the exception will be passed to {@link Subscriber#failure}
     */
    protected abstract T getNext() throws Exception;

    /**
     * May open resources as needed. Will be called before anything else will happen.
     *
     * @throws Exception if there was any error or if it should be decided at this point, that the stream does never start.
     *                   Will be passed to subscribers failure method.
     */
    protected abstract void open() throws Exception;

    /**
     * Might close resources, after no more elements will be requested.
     *
     * @throws Exception on error. at this point there isn't much that can be done, so its logged.
     */
    protected abstract void close() throws Exception;

    private void closeAfterError(Exception e) {
        try {
            if (!cancelled) {
                cancelled = true;
                close();
            }
        } catch (Exception e1) {
            Tracer.enhanceThrowable(e1);
            // The stream has already failed once, so a second error from close is only logged, not
            // rethrown.
            actorLogger.logAdminRecord(
                    LogRecord.Severity.YELLOW_FLAG,
                    "Exception occured during close inititated because of another exception!",
                    e1.getMessage()
            );
        } finally {
            this.applied = false;
        }
    }

    private void finish() throws Exception {
        try {
            // Set before close() so a cancel from inside close or complete does not close twice.
            // If close throws, complete is skipped and request's catch reports a failure instead;
            // closeAfterError then skips close because cancelled is already set.
            cancelled = true;
            close();
            executor.accept(subscriber::complete);
        } finally {
            this.applied = false;
        }
    }
}
