/*
 * Base class for an actor that owns an objectbase. A subclass supplies the roots through
 * initObjectbaseRoots and can hook into startup and shutdown. This class wraps those hooks in a
 * read or write transaction, chosen by the configuration's read-only flag. Objectbase access goes
 * through the context returned by ActorAccess.context(this): snapshots, root lookup, and the
 * observer and statistics sub APIs. loadOperations exposes the two sub APIs to remote callers by
 * registering one handler per operation ID; each handler calls the matching sub API method and
 * writes its result with a matching writer.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor._stageintegration.InternalObjectbaseActor;
import com.calnolio.actor._stageintegration.ObjectbaseActorContext;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.objectbase.ObjectbaseException;

@EnhancedBySuperJava
public abstract class ObjectbaseActor extends InternalObjectbaseActor implements ObjectbaseActorApi {

	protected ObjectbaseActor(ObjectbaseActorConfiguration config) {
		super(config);
	}

	/**
	 * Initializes the objectbase roots.
	 *
	 * This method must be overridden by the user.
	 *
	 * @return the roots by their id
	 */
	public RMap<Integer, BeamableObject> initObjectbaseRoots() {
		// This is reached only when a subclass does not override the method. The message names the
		// concrete class, so the failing subclass shows up directly.
		throw new IllegalStateException("initObjectbaseRoots() must be overridden in " + getClass().getName());
	}

	/**
	 * Called after the actor is started, within a transaction.
	 *
	 * @return the promise that finishes startup
	 */
	protected Promise<Void> afterStartWithinTransaction() {
		// The default does nothing and completes at once, so the surrounding transaction does no
		// work.
		return Promise.okVoid();
	}

	/**
	 * Called before the actor is stopped, within a transaction.
	 *
	 * @return the promise that finishes shutdown
	 */
	protected Promise<Void> beforeStopWithinTransaction() {
		return Promise.okVoid();
	}

	@Override
	protected final Promise<Void> afterStart() {
		// afterStart is final, so subclasses customise startup only through
		// afterStartWithinTransaction, which always runs inside a transaction. A read-only
		// configuration gets a read transaction; any other configuration gets a write transaction.
		ObjectbaseActorContext context = ActorAccess.context(this);
		if (ActorAccess.objectbaseActorConfiguration(this).isReadOnly()) {
			return context.runInReadTransaction(this::afterStartWithinTransaction);
		} else {
			return context.runInWriteTransaction(this::afterStartWithinTransaction);
		}
	}

	@Override
	protected final Promise<Void> beforeStop() {
		// This uses the same read-or-write choice as afterStart, based on the same configuration
		// flag.
		ObjectbaseActorContext context = ActorAccess.context(this);
		if (ActorAccess.objectbaseActorConfiguration(this).isReadOnly()) {
			return context.runInReadTransaction(this::beforeStopWithinTransaction);
		} else {
			return context.runInWriteTransaction(this::beforeStopWithinTransaction);
		}
	}

	/**
	 * Dumps the objectbase to the snapshot tunnel.
	 *
	 * @param stream is the particle tunnel used to dump the snapshot
	 */
	public final void createSnapshot(WParticleTunnel stream) throws ObjectbaseException, InterruptedException {
		ObjectbaseActorContext myContext = ActorAccess.context(this);
		// The checked ObjectbaseException and InterruptedException from the context pass straight
		// through to the caller.
		myContext.createSnapshot(stream);
	}

	@Override
	public ObjectbaseObserverApi observer() {
		// Unlike statistics(), this method is not final. Because loadOperations calls
		// this.observer(), an override changes what the remote 4711 operations return.
		return ((ObjectbaseActorContext)ActorAccess.context(this)).getObserverAccess();
	}

	@Override
	public final ObjectbaseStatisticsApi statistics() {
		return ((ObjectbaseActorContext)ActorAccess.context(this)).getStatisticsAccess();
	}

	/**
	 * Returns the root object with the given id.
	 *
	 * @return the root object
	 */
	protected final <T extends BeamableObject> T getRoot(int objectId) {
		// The call site chooses T; nothing here checks that the root stored under objectId has
		// that type.
		return ((ObjectbaseActorContext)ActorAccess.context(this)).getRoot(objectId);
	}

	/**
	 * Registers the operations of the statistics and observer sub APIs under their full operation IDs.
	 */
	@Override
	protected Promise<?> loadOperations(ActorApiContext context) {
		// The cast assumes the framework passes an ObjectbaseActorApiContext; any other
		// ActorApiContext fails here with a ClassCastException.
		ObjectbaseActorApiContext myContext = (ObjectbaseActorApiContext)context;
		IListBuilder<Promise<Void>> operations = IListBuilder.of();

		// Each ID is vendor 779 and class 4891 (from ObjectbaseActorApi's @ActorApiId), then the
		// sub API id, then the operation number. Here 4212 is ObjectbaseStatisticsApi.SUB_API_ID,
		// and 1 to 14 match its @Query and @Observe numbers. The statistics handlers ignore the
		// reader because none of those methods takes arguments.
		operations.inject(myContext.injectOperation("779,4891/4212/1", reader -> CallResult.of(this.statistics().currentRevisionId(), (out, writer) -> writer.writeLong(out))));
		operations.inject(myContext.injectOperation("779,4891/4212/2", reader -> CallResult.of(this.statistics().revisionStackSize(), (out, writer) -> writer.writeInt(out))));
		operations.inject(myContext.injectOperation("779,4891/4212/3", reader -> CallResult.of(this.statistics().averageRevisionStackSize(), (out, writer) -> writer.writeDouble(out))));
		operations.inject(myContext.injectOperation("779,4891/4212/4", reader -> CallResult.of(this.statistics().concurrentReadTransactions(), (out, writer) -> writer.writeInt(out))));
		operations.inject(myContext.injectOperation("779,4891/4212/5", reader -> CallResult.of(this.statistics().averageConcurrentReadTransactions(), (out, writer) -> writer.writeDouble(out))));
		operations.inject(myContext.injectOperation("779,4891/4212/6", reader -> CallResult.of(this.statistics().transactionRuntime(), (out, writer) -> writer.writeLong(out))));
		operations.inject(myContext.injectOperation("779,4891/4212/7", reader -> CallResult.of(this.statistics().averageTransactionRuntime(), (out, writer) -> writer.writeDouble(out))));

		// Operations 8 and 9 are @Observe methods. They go through injectObserveListOperation,
		// with a writer applied to each list element instead of a CallResult.
		operations.inject(myContext.injectObserveListOperation("779,4891/4212/8", reader -> this.statistics().runningTransactions(), (writer, out) -> writer.writeBeamable(out)));
		operations.inject(myContext.injectObserveListOperation("779,4891/4212/9", reader -> this.statistics().pendingTransactions(), (writer, out) -> writer.writeBeamable(out)));

		// The RLong observers use injectObserveLongOperation, which takes no writer.
		operations.inject(myContext.injectObserveLongOperation("779,4891/4212/10", reader -> this.statistics().lastTransactionTimeInEpochMillis()));
		operations.inject(myContext.injectObserveLongOperation("779,4891/4212/11", reader -> this.statistics().lastUpdateTimeInEpochMillis()));

		operations.inject(myContext.injectOperation("779,4891/4212/12", reader -> CallResult.of(this.statistics().startTimeInEpochMillis(), (out, writer) -> writer.writeLong(out))));

		// The optional directory's content is written with writeBeamableParticle.
		operations.inject(myContext.injectOperation("779,4891/4212/13", reader -> CallResult.of(this.statistics().directoryPath(), (out, writer) -> writer.writeBeamable(out, ValueWriter::writeBeamableParticle))));

		// Among the statistics operations, only calculateBeamedSize is registered through
		// injectReadOperation.
		operations.inject(myContext.injectReadOperation("779,4891/4212/14", reader -> CallResult.of(this.statistics().calculateBeamedSize(), (out, writer) -> writer.writeLong(out))));

		// 4711 is the observer sub API, and all six of its operations go through
		// injectReadOperation. The roots are written as a map with int keys and beamable values.
		operations.inject(myContext.injectReadOperation("779,4891/4711/1", reader -> CallResult.of(this.observer().getRoots(), (out, writer) -> writer.writeBeamable(out, ValueWriter::writeInt, ValueWriter::writeBeamable))));
		// Arguments are read in sequence, and Java evaluates call arguments left to right. So the
		// data object is read first and the ints after it, and a caller must write them in that
		// same order.
		operations.inject(myContext.injectReadOperation("779,4891/4711/2", reader -> CallResult.of(this.observer().getFieldData((DefaultObjectbaseData)reader.readBeamable(DefaultObjectbaseData.class), reader.readInt()), (out, writer) -> writer.writeBeamable(out))));
		operations.inject(myContext.injectReadOperation("779,4891/4711/3", reader -> CallResult.of(this.observer().getCurrentRevisionID(), (out, writer) -> writer.writeLong(out))));
		operations.inject(myContext.injectReadOperation("779,4891/4711/4", reader -> CallResult.of(this.observer().getListData((ListObjectbaseData)reader.readBeamable(ListObjectbaseData.class), reader.readInt(), reader.readInt()), (out, writer) -> writer.writeBeamable(out, ValueWriter::writeBeamable))));
		operations.inject(myContext.injectReadOperation("779,4891/4711/5", reader -> CallResult.of(this.observer().getMapData((MapObjectbaseData)reader.readBeamable(MapObjectbaseData.class), reader.readInt(), reader.readInt()), (out, writer) -> writer.writeBeamable(out, ValueWriter::writeBeamable))));
		operations.inject(myContext.injectReadOperation("779,4891/4711/6", reader -> CallResult.of(this.observer().getSetData((SetObjectbaseData<BeamableObject>)reader.readBeamable(SetObjectbaseData.class), reader.readInt(), reader.readInt()), (out, writer) -> writer.writeBeamable(out, ValueWriter::writeBeamable))));

		// promiseOfAll combines the individual registration promises into the one promise
		// returned.
		return promiseOfAll(operations.build());
	}

}
