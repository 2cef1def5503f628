package com.calnolio.actor;

import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.ActorContext;
import com.calnolio.actor._stageintegration.InternalActor;
import com.calnolio.actor._stageintegration.RunContext;
import com.calnolio.actor._stageintegration.StageAccess;
import com.calnolio.actor._stageintegration.ThreadUtil;
import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async._internal.CompositePromise;
import com.calnolio.actor.async._internal.SimplePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams._jobs.ActorJobPublisher;
import com.calnolio.actor.interfaces.Logger;
import com.calnolio.actor.interfaces.TaskScheduler;
import com.calnolio.actor.timer.TimerId;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.log.Log;
import com.calnolio.log.records.LogRecord;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single-threaded container encapsulating its own event queue. Exposes public methods representing actions an actor
 * can perform to the outside.
 */
@EnhancedBySuperJava
public abstract class Actor extends InternalActor implements ActorApi, TaskScheduler, Logger {
	/**
	 * Creates a new actor.
	 *
	 * @param address Stable identifier for the actor.
	 * @param name    Name of the actor.
	 */
	protected Actor(final ActorAddress address, final String name) {
		super(address, name);
	}

	/**
	 * Returns the current actor for whom this method is being called.
	 *
	 * @return The active actor.
	 */
	public static Actor current() {
		return StageAccess.stageAccess().currentActor();
	}

	/**
	 * Queries whether an actor is attached to the current thread.
	 *
	 * @return True if there is an actor attached to the current thread. False, if the operation is not within an actor's
	 * context.
	 */
	public static boolean hasCurrent() {
		return StageAccess.stageAccess().isActorAttached();
	}

	/**
	 * Posts a runnable to this actor's queue for execution at a later time.
	 *
	 * @param runnable Action to be executed later on this actor's thread.
	 */
	public final void postRunnable(final Runnable runnable) {
		ActorAccess.context(this).postRunnable(RunContext.NONE, runnable);
	}

	/**
	 * Fires an event for the given actor API type.
	 *
	 * @param apiType   Actor API whose {@link ActorApiId} annotation identifies the event's API.
	 * @param eventName Event name, that should be used
	 * @param payload   Event payload supplier, may be null.
	 */
	public final void fireEvent(Class<? extends ActorApi> apiType, String eventName, Supplier<Object> payload) {
		ActorApiId annotation = apiType.getAnnotation(ActorApiId.class);
		// Builds the key as "vendorId,classId/eventName"; for example vendorId 779, classId 3360
		// and event "moved" give "779,3360/moved". If apiType has no ActorApiId annotation,
		// getAnnotation returns null and this line throws a NullPointerException.
		String eventKey = "" + annotation.vendorId() + "," + annotation.classId() + "/" + eventName;
		
		ActorContext context = ActorAccess.context(this);
		// The supplier runs here, once, on the calling thread. A null supplier fires the event
		// with a null payload.
		context.fireEvent(eventKey, payload == null ? null : payload.get());
	}
	
	@Override
	public final TimerId schedulePeriodicTask(long periodMs, Runnable runnable) {
		return ActorAccess.context(this).schedulePeriodicTask(periodMs, runnable);
	}

	@Override
	public final TimerId runAfter(long delayMs, Runnable runnable) {
		return ActorAccess.context(this).runAfter(delayMs, runnable);
	}

	/**
	 * Executes a blocking background job and returns immediately to allow the actor to continue with other jobs.
	 *
	 * @param backgroundJob Blocking job, to be executed in the background.
	 * @return Job promise.
	 */
	public final <T> Promise<T> executeBackgroundJob(Callable<T> backgroundJob) {
		return ActorAccess.context(this).executeBackgroundJob(backgroundJob);
	}

	/**
	 * Creates a publisher for a background job.
	 *
	 * @param publisherSupplier This supplier should start the execution of the background job and return its publisher
	 *                          to the actor.
	 * @param <T>               Moved item type
	 * @return A publisher, from which you can read the results "outside" of the actor.
	 */
	public final <T> Publisher<T> executeBackgroundJob(Supplier<Publisher<T>> publisherSupplier) {
		//validate usage of reactive streams
		if(!reactiveStreamsAllowed()) {
			// Fails before any publisher exists, so the supplier is never called when reactive
			// streams are off.
			throw new IllegalStateException("Reactive stream not allowed for this actor: " + getClass().getName());
		}
		
		return new ActorJobPublisher<>(this, publisherSupplier);
	}
	

	@Override
	public final void abortScheduledTask(TimerId timerId) {
		ActorAccess.context(this).abortScheduledTask(timerId);
	}

	/**
	 * Logs an information from actor inner functions to the developer log.
	 *
	 * @param information Information, that gives insight, what is going on in the actor.
	 * @return UUID of the logged log record.
	 */
	@Override
	public final Uuid log(final String information) {
		// Routes the plain string through the supplier overload, so both forms share one logging
		// path.
		return log(() -> information);
	}

	/**
	 * Logs an information from actor inner functions to the developer log. Use the lambda to create dynamic content or
	 * multiline logs.
	 *
	 * @param information Function, that generates the log String.
	 * @return UUID of the logged log record.
	 */
	@Override
	public final Uuid log(final Supplier<String> information) {
		// The supplier is evaluated at once, not deferred. Developer records are always written at
		// green level.
		return ActorAccess.context(this).actorLog().developerLogger().green(information.get());
	}

	/**
	 * Logs an administrative log record attached to the actor.
	 *
	 * While {@link #log(String)} is intended to provide information for developers, this record is written to the
	 * application log.
	 *
	 * @param severity Severity of log entry.
	 * @param message  Message written to administrative/user logs.
	 * @param details  Details appended to the message.
	 * @return UUID of the logged log record.
	 */
	@Override
	public final Uuid logAdminRecord(@NotNull final LogRecord.Severity severity, @NotNull final String message,
									 @NotNull final String details) {
		Log log = ActorAccess.context(this).actorLog().applicationLogger();


		// RED_FLAG maps to red and YELLOW_FLAG to yellow. Any other severity falls back to green.
		// The text is always "message, details: details".
		switch (severity) {
			case RED_FLAG:
				return log.red(message + ", details: " + details);
			case YELLOW_FLAG:
				return log.yellow(message + ", details: " + details);
			default:
				return log.green(message + ", details: " + details);
		}
	}

	/**
	 * Creates a bug message when details about a programming error can be provided.
	 *
	 * @return UUID of the logged log record.
	 */
	@Override
	public final Uuid logBug(final Throwable e) {
		return ActorAccess.context(this).logBug(e);
	}

	/**
	 * Returns the current avatar of the actor. See {@link Avatar} for more information.
	 *
	 * @return Current avatar of the actor. `Null`, if the actor has no avatar.
	 */
	@Nullable
	public final Avatar getCurrentAvatar() {
		return ActorAccess.getCurrentAvatar(this);
	}

	/**
	 * Sets the avatar for the actor
	 *
	 * @param avatar New avatar of the actor.
	 */
	public final void setAvatar(@Nullable final Avatar avatar) {
		// Both the actor's avatar and its current avatar are set to the same value, so
		// getCurrentAvatar returns it right away. Null is passed through to both.
		ActorAccess.setActorAvatar(this, avatar);
		ActorAccess.setCurrentAvatar(this, avatar);
	}

	/**
	 * Convenience method for returning a `void`/`Void` value.
	 *
	 * @return OK void promise.
	 */
	public final Promise<Void> okVoid() {
		// Each promise helper first checks the context against this actor, then creates a promise
		// bound to this actor.
		ThreadUtil.checkContext(this);
		return new SimplePromise<>(Tracer.origin("Promise.okVoid"), this, Result.ok(null));
	}

	/**
	 * Returns an OK promise with an known value.
	 *
	 * @return OK value promise.
	 */
	public final <T> Promise<T> promiseOk(final T value) {
		ThreadUtil.checkContext(this);
		return new SimplePromise<>(Tracer.origin("Promise.of"), this, Result.ok(value));
	}

	/**
	 * Returns a failed promise with an known value.
	 *
	 * @return Failed promise.
	 */
	public final <T> Promise<T> promiseFailed(final Failure failure) {
		ThreadUtil.checkContext(this);
		return new SimplePromise<>(Tracer.origin("Promise.failed"), this, Result.failed(failure));
	}

	/**
	 * Creates a promise of items, from a varying number of promises. An empty call returns a completed promise.
	 *
	 * @param promises Promises, of which all needs to be completed for the promise of this call to be resolved.
	 * @return Promise with the values of the given promises.
	 */
	@SafeVarargs
	public final <T> Promise<List<T>> promiseOfAll(final Promise<? extends T>... promises) {
		ThreadUtil.checkContext(this);
		// With no inputs, the promise is already resolved with an empty immutable list and no
		// composite is built.
		if (promises.length == 0) { //if there are no promises, then return direct promise
			return new SimplePromise<>(Tracer.origin("Promise.ofAll"), this, Result.ok(List.of()));
		}

		// Created unresolved. CompositePromise.compose is what completes it from the input
		// promises.
		final SimplePromise<List<T>> promise = new SimplePromise<>(Tracer.origin("Promise.ofAll"), this);
		// Turns the array into an IList so that both overloads use the same compose call.
		final IList<? extends Promise<? extends T>> promiseList = IList.ofAll(ObjectIterable.of(promises));
		CompositePromise.compose(promise, promiseList);
		return promise;
	}

	/**
	 * Creates a promise of items, from a list of promises. See {@link #promiseOfAll(Promise[])} for descriptions.
	 *
	 * @param promises Promise list.
	 * @return See {@link #promiseOfAll(Promise[])}
	 */
	public final <T> Promise<List<T>> promiseOfAll(final IList<? extends Promise<? extends T>> promises) {
		ThreadUtil.checkContext(this);
		// Same empty-input rule as the varargs overload.
		if (promises.isEmpty()) { //if there are no promises, then return direct promise
			return new SimplePromise<>(Tracer.origin("Promise.ofAll"), this, Result.ok(List.of()));
		}

		final SimplePromise<List<T>> promise = new SimplePromise<>(Tracer.origin("Promise.ofAll"), this);
		CompositePromise.compose(promise, promises);
		return promise;
	}

	@Override
	public String toString() {
		// Prints, for example, "Actor[actorAddress=a/b, name='worker']".
		return "Actor[" +
				"actorAddress=" + actorAddress() +
				", name='" + name() + '\'' +
				']';
	}
}
