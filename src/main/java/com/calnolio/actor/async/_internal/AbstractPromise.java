/*
 * Implements the shared core of a promise: a result slot that is filled once, a list of listeners
 * waiting for it, and the chaining operations built on top of them. Each then, catch or always
 * call marks this promise as chained, asks the subclass for a fresh pending promise, and registers
 * a listener that runs the matching handler once the result is known and then settles the pending
 * promise. Listeners are handed to the subclass's schedule together with their tracing origin
 * rather than being called directly. Exceptions from chained handlers become failures of the
 * pending promise, except for always, whose handler runs without that guard. Subclasses supply
 * scheduling, pending-promise creation, throwable logging and reporting of unhandled failures.
 */
package com.calnolio.actor.async._internal;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async._stageintegration.InternalPromise;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Async;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unchecked casts occur where a pending promise is treated as an AbstractPromise and a returned
 * promise as an InternalPromise of the same type.
 */
@SuppressWarnings("unchecked")
@EnhancedBySuperJava
abstract class AbstractPromise<T> implements Promise<T>, InternalPromise<T> {

    // Promise handler function internally used as super type for other handlers
    @FunctionalInterface
    @EnhancedBySuperJava
    private interface PromiseHandler<S, A> {

        // Implement this to handle the argument A in the context of the pending promise S
        void handle(@NotNull PendingPromise<S> promise, A a);

    }

    // Extended promise handler first passes a 'holder' object to the handler function
    @FunctionalInterface
    @EnhancedBySuperJava
    private interface BoundHandler<H, S, A> {

        // Implement this to handle the argument A in the context of the pending promise S
        void handle(@NotNull H holder, @NotNull PendingPromise<S> promise, A a);

    }

    // A listener waiting for the result, scheduled under its origin once the result is known
    @EnhancedBySuperJava
    private static final class ResultListener<T> {

        /**
         * Origin the listener is scheduled under; for chained promises this is the origin of the
         * chaining call, such as Promise.thenMap.
         */
        @NotNull private final Tracer.Origin origin;

        @NotNull private final Consumer<@NotNull Result<T>> consumer;

        private ResultListener(@NotNull Tracer.Origin origin, @NotNull Consumer<@NotNull Result<T>> consumer) {
            this.origin = origin;
            this.consumer = consumer;
        }
    }

    /**
     * Tracing origin of this promise itself: done registers its listener under it, toString prints
     * it, and comment adds to it while the promise is not yet chained.
     */
    private final Tracer.Origin origin;
    /**
     * Holds listeners registered before completion; complete schedules and then clears them, so
     * each stored listener is delivered at most once.
     */
    private final WList<ResultListener<T>> listeners = WList.of();

    /**
     * Set by every consuming call (each chaining method, save, done, onResult); once set, comment
     * calls no longer change the origin.
     */
    private boolean chained;
    /**
     * Null while pending; once non-null it stays fixed, because complete refuses a second result.
     */
    @Nullable private Result<T> result;

    /**
     * A non-null result creates an already settled promise, so listeners added later are scheduled
     * at once instead of being stored.
     */
    AbstractPromise(@NotNull Tracer.Origin origin, @Nullable Result<T> result) {
        this.origin = origin;
        this.result = result;
    }

    @Override
    public final @NotNull <S> Promise<S> thenAwait(@Async.Schedule @NotNull Function<T, Promise<S>> handler) {
        // The success value is passed to the handler, and the promise it returns is validated and
        // linked to the pending one; a failure skips the handler and is forwarded unchanged.
        return chainHandlers(
                Tracer.origin("Promise.thenAwait"),
                awaitFunctionHandler(handler),
                failureHandler()
        );
    }

    @Override
    public final @NotNull <S> Promise<S> thenAwait(@Async.Schedule @NotNull Supplier<@NotNull Promise<S>> handler) {
        // Same as the function form, but the success value is ignored and the handler is called
        // without an argument.
        return chainHandlers(
                Tracer.origin("Promise.thenAwait"),
                awaitSupplierHandler(handler),
                failureHandler()
        );
    }

    @Override
    public final @NotNull Promise<Void> thenDontWait(@Async.Schedule @NotNull Consumer<T> handler) {
        // The chained promise succeeds with null after the consumer returns, so callers only learn
        // whether the side effect finished or failed.
        return chainHandlers(
                Tracer.origin("Promise.thenDontWait"),
                consumeHandler(handler),
                failureHandler()
        );
    }

    @Override
    public final @NotNull Promise<Void> thenDontWait(@Async.Schedule @NotNull Runnable handler) {
        return chainHandlers(
                Tracer.origin("Promise.thenDontWait"),
                runHandler(handler),
                failureHandler()
        );
    }

    @Override
    public final @NotNull Promise<Void> thenDontWait(
            @Async.Schedule @NotNull Consumer<T> successHandler,
            @Async.Schedule @NotNull Consumer<Failure> failureHandler) {
        // Both outcomes run a consumer and, if it returns normally, complete the chained promise
        // with null, so a failure handled here turns into a success.
        return chainHandlers(
                Tracer.origin("Promise.thenDontWait"),
                consumeHandler(successHandler),
                consumeHandler(failureHandler)
        );
    }

    @Override
    public final @NotNull Promise<Void> thenDontWait(
            @Async.Schedule @NotNull Runnable successHandler,
            @Async.Schedule @NotNull Consumer<Failure> failureHandler) {
        return chainHandlers(
                Tracer.origin("Promise.thenDontWait"),
                runHandler(successHandler),
                consumeHandler(failureHandler)
        );
    }

    @Override
    public final @NotNull Promise<T> always(@Async.Schedule @NotNull Runnable handler) {
        // Uses chainResult rather than chainHandlers because the handler runs for success and
        // failure alike and the original result is passed on.
        return chainResult(Tracer.origin("Promise.always"), runAlwaysHandler(handler));
    }

    @Override
    public final @NotNull <S> Promise<S> thenMap(@Async.Schedule @NotNull Function<T, S> handler) {
        // Example: if this promise succeeds with 21 and the handler is x -> x * 2, the chained
        // promise succeeds with 42; if this promise fails, the same Failure object reaches the
        // chained promise.
        return chainHandlers(
                Tracer.origin("Promise.thenMap"),
                mapFunctionHandler(handler),
                failureHandler()
        );
    }

    @Override
    public final @NotNull <S> Promise<S> thenMap(@Async.Schedule @NotNull Supplier<S> handler) {
        return chainHandlers(
                Tracer.origin("Promise.thenMap"),
                mapSupplierHandler(handler),
                failureHandler()
        );
    }

    @Override
    public final @NotNull Promise<T> catchThenAwait(@Async.Schedule @NotNull Function<Failure, Promise<T>> handler) {
        // Success values pass through via okHandler; only a failure reaches the handler, whose
        // returned promise then decides the outcome.
        return chainHandlers(
                Tracer.origin("Promise.catchThenAwait"),
                okHandler(),
                awaitFunctionHandler(handler)
        );
    }

    @Override
    public final @NotNull Promise<T> catchThenMap(@Async.Schedule @NotNull Function<Failure, T> handler) {
        return chainHandlers(
                Tracer.origin("Promise.catchThenMap"),
                okHandler(),
                mapFunctionHandler(handler)
        );
    }

    @Override
    public final @NotNull Promise<Void> catchThenDontWait(@Async.Schedule @NotNull Consumer<Failure> handler) {
        // voidHandler drops the success value so that both paths produce a Promise<Void>.
        return chainHandlers(
                Tracer.origin("Promise.catchThenDontWait"),
                voidHandler(),
                consumeHandler(handler)
        );
    }

    @Override
    public @NotNull Promise<T> save() {
        // Marks the promise as consumed without attaching anything, which also stops later comment
        // calls from changing the origin.
        chained = true;
        return this;
    }

    @Override
    public final void done() {
        chained = true;
        // On failure the subclass hook is contracted to throw, so a failure nobody handled is
        // reported rather than dropped; a success does nothing.
        addListener(origin, o -> {
            if (o.isFailed()) {
                throwUnhandledFailureException(o.failure());
            }
        });
    }

    @Override
    public final boolean isSucceeded() {
        // Both state checks return false while pending, so a pending promise counts as neither
        // succeeded nor failed.
        return result != null && result.isSucceeded();
    }

    @Override
    public final boolean isFailed() {
        return result != null && result.isFailed();
    }

    @Override
    public final void onResult(Consumer<Result<T>> handler) {
        chained = true;
        // The handler is stored as given: unlike chained handlers, it is not wrapped by
        // invokeBound, so its exceptions are not turned into failures.
        addListener(Tracer.origin("Promise.onResult"), handler);
    }

    @ApiStatus.Experimental
    @Override
    public Promise<T> comment(String comment) {
        if (!chained) {
            origin.addComment(comment);
        }
        return this;
    }

    @ApiStatus.Experimental
    @Override
    public Promise<T> comment(@NotNull Class<?> type, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
        if (!chained) {
            origin.addComment(type, methodName, fileName, lineNumber);
        }
        return this;
    }

    @Override
    public String toString() {
        // Produces the class name and state on one line, followed by the origin text on the next.
        return getClass().getSimpleName() + " (" + describe() + ")\n" + originText();
    }


    // Methods for implementations
    // ----------------------------------------

    protected final boolean isPromiseChained() {
        return chained;
    }

    protected final void setPromiseChained() {
        chained = true;
    }

    /**
     * Subclass contract: run the runnable under the given origin; every listener delivery goes
     * through this method.
     */
    protected abstract void schedule(Runnable runnable, Tracer.Origin origin);

    /**
     * The result must also be an AbstractPromise, because runAlwaysHandler casts it in order to
     * call complete.
     */
    protected abstract <S> PendingPromise<S> createPendingPromise(@NotNull Tracer.Origin origin);

    /**
     * Must always throw; done relies on this to report failures that nobody handled.
     */
    @Contract("_ -> fail")
    protected abstract void throwUnhandledFailureException(Failure failure);

    /**
     * Logs the throwable and returns an id, which invokeBound wraps into an error failure.
     */
    protected abstract @NotNull Uuid logThrowable(@NotNull Throwable throwable);


    // Package methods
    // ----------------------------------------

    final Result<T> getResult() {
        return result;
    }

    void complete(@NotNull Result<T> result) {
        if (this.result != null) {
            throw new IllegalStateException("The promise already completed!");
        }
        this.result = result;
        // Each stored listener is scheduled under its own origin with the new result; clearing
        // afterwards drops the references.
        listeners.forEach(r -> schedule(() -> r.consumer.accept(result), r.origin));
        listeners.clear();
    }

    void addListener(@NotNull Tracer.Origin origin, @NotNull Consumer<Result<T>> handler) {
        // Checking the result here covers both orders: a listener added before completion waits in
        // the list, and one added afterwards is scheduled at once with the stored result.
        if (this.result == null) {
            listeners.inject(new ResultListener<>(origin, handler));
        } else {
            schedule(() -> handler.accept(result), origin);
        }
    }


    // Shared internal resources
    // ----------------------------------------

    private String describe() {
        if (result == null) {
            return "PENDING";
        }
        if (result.isSucceeded()) {
            return "SUCCEEDED: " + result.value();
        }
        if (result.isFailed()) {
            // A failed result is shown with the HTTP status code of its reason and its message.
            return "FAILED " + result.failure().reason().httpStatusCode() + ": " + result.failure().message();
        }
        // Reached only if a result reports neither success nor failure.
        return "STRANGE";
    }

    private String originText() {
        return origin.toString();
    }


    // Internal general chain resources
    // ----------------------------------------

    // Chains a promise with given success and failure handlers
    private @NotNull <S> Promise<S> chainHandlers(
            @NotNull Tracer.Origin origin,
            @NotNull PromiseHandler<S, T> successHandler,
            @NotNull PromiseHandler<S, Failure> failureHandler) {

        // Any result that is not succeeded takes the failure branch.
        return chainResult(origin, (pending, result) -> {
            if (result.isSucceeded()) {
                successHandler.handle(pending, result.value());
            } else {
                failureHandler.handle(pending, result.failure());
            }
        });
    }

    // Chains a promise with given result handler
    private @NotNull <S> Promise<S> chainResult(
            @NotNull Tracer.Origin origin,
            @NotNull PromiseHandler<S, Result<T>> resultHandler) {

        chained = true;
        // The pending promise is created before the listener that settles it is registered; if
        // this promise is already complete, addListener schedules that listener at once.
        PendingPromise<S> pending = createPendingPromise(origin);
        addListener(origin, result -> resultHandler.handle(pending, result));
        return pending;
    }


    // Shared promise handler resources
    // ----------------------------------------

    private static @NotNull <S> PromiseHandler<S, Failure> failureHandler() {
        // Forwards the upstream failure object unchanged.
        return (pending, failure) -> pending.fail(failure);
    }

    private static @NotNull <S> PromiseHandler<S, S> okHandler() {
        // Passes the value through; used by the catch variants, where input and output types are
        // equal.
        return (pending, result) -> pending.ok(result);
    }

    private static @NotNull <S> PromiseHandler<Void, S> voidHandler() {
        return (pending, result) -> pending.ok(null);
    }

    private @NotNull <S, A> PromiseHandler<S, A> awaitFunctionHandler(@NotNull Function<A, Promise<S>> handler) {
        return bindHandler(handler, (promiseHandler, pending, a) -> {
            Promise<S> promise = promiseHandler.apply(a);
            // Validation throws inside invokeBound's try block, so a null or foreign promise fails
            // the pending promise with a logged error instead of escaping.
            validatePromise(promise);
            InternalPromise.linkPromises(pending, promise);
        });
    }

    private @NotNull <S, A> PromiseHandler<S, A> awaitSupplierHandler(@NotNull Supplier<Promise<S>> handler) {
        return bindHandler(handler, (promiseHandler, pending, a) -> {
            Promise<S> promise = promiseHandler.get();
            validatePromise(promise);
            InternalPromise.linkPromises(pending, promise);
        });
    }

    private @NotNull <S, A> PromiseHandler<S, A> mapFunctionHandler(@NotNull Function<A, S> handler) {
        // If the mapper throws, pending.ok is never reached and invokeBound fails the pending
        // promise instead.
        return bindHandler(handler, (mapHandler, pending, a) -> pending.ok(mapHandler.apply(a)));
    }

    private @NotNull <S, A> PromiseHandler<S, A> mapSupplierHandler(@NotNull Supplier<S> handler) {
        return bindHandler(handler, (mapHandler, pending, a) -> pending.ok(mapHandler.get()));
    }

    private @NotNull <A> PromiseHandler<Void, A> consumeHandler(@NotNull Consumer<A> handler) {
        return bindHandler(handler, (consumeHandler, pending, a) -> {
            consumeHandler.accept(a);
            // Completes only after the consumer has returned normally.
            pending.ok(null);
        });
    }

    private @NotNull <A> PromiseHandler<Void, A> runHandler(@NotNull Runnable handler) {
        return bindHandler(handler, (runHandler, pending, a) -> {
            runHandler.run();
            pending.ok(null);
        });
    }

    // Runs the handler and then completes the chained promise with the original result
    private @NotNull PromiseHandler<T, Result<T>> runAlwaysHandler(@NotNull Runnable handler) {
        // Static binding skips invokeBound's catch, so an exception from the handler is not turned
        // into a failure; the finally block still completes the chained promise with the original
        // result before the exception propagates out of the scheduled task.
        return bindStaticHandler(handler, (runHandler, pending, r) -> {
            try {
                runHandler.run();
            } finally {
                ((AbstractPromise<T>) pending).complete(r);
            }
        });
    }


    // Handler binding and invoking procedures
    // ----------------------------------------

    // Returns a bound promise handler
    private @NotNull <H, S, A> PromiseHandler<S, A> bindHandler(@NotNull H handler, @NotNull BoundHandler<H, S, A> binder) {
        // The returned handler captures both the user handler and the binder, so each call goes
        // through invokeBound's exception mapping.
        return (pending, a) -> invokeBound(binder, handler, pending, a);
    }

    // Invokes the bound handler, failing the pending promise if the handler throws
    private <H, S, A> void invokeBound(@NotNull BoundHandler<H, S, A> binder,
                                       @Async.Execute @NotNull H handler,
                                       @NotNull PendingPromise<S> pending,
                                       A a) {
        try {
            binder.handle(handler, pending, a);
        } catch (ActorRuntimeException e) {
            // Actor exceptions carry their own Failure, which is used as is and not logged.
            pending.fail(e.failure());
        } catch (Throwable t) {
            // Any other throwable, including those from validatePromise, is logged first, and the
            // pending promise fails with an error failure carrying the log id.
            @NotNull Uuid errorId = logThrowable(t);
            pending.fail(Failure.error(errorId));
        }
    }

    // Returns a static bound promise handler
    private static @NotNull <H, S, A> PromiseHandler<S, A> bindStaticHandler(@NotNull H handler, @NotNull BoundHandler<H, S, A> binder) {
        return (pending, a) -> invokeStatic(binder, handler, pending, a);
    }

    // Invokes the static bound handler
    private static <H, S, A> void invokeStatic(@NotNull BoundHandler<H, S, A> binder,
                                               @Async.Execute @NotNull H handler,
                                               @NotNull PendingPromise<S> pending,
                                               A a) {
        // There is no try block, so exceptions from the binder reach the caller.
        binder.handle(handler, pending, a);
    }

    private <S> void validatePromise(@Nullable Promise<S> promise) {
        if (promise == null) {
            throw new IllegalStateException("Handler cannot return a null promise");
        }
        if (!(promise instanceof InternalPromise)) {
            throw new IllegalStateException("Do not implement your own Promise. Use the factory methods in Actor or Promise instead!");
        }
        // Both promises must agree on isActorBound; a mismatch raises IllegalArgumentException,
        // which invokeBound also turns into a logged error failure.
        if (isActorBound() != ((InternalPromise<S>) promise).isActorBound()) {
            throw new IllegalArgumentException("Do not mix promise types!");
        }
    }
}
