/*
 * Declares the statistics sub API of an objectbase actor, registered under sub API id 4212. @Query
 * methods return one value through a Promise, and @Observe methods return an ObservePromise. Their
 * numbers form the last part of the operation IDs that ObjectbaseActor.loadOperations registers,
 * so renumbering a method here needs the same change there.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.Observe;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.Api;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase._internal._ObjectbaseStatisticsApiProxy;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.solo.IOptional;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.TransactionDetails;

@EnhancedBySuperJava
public interface ObjectbaseStatisticsApi extends Api {

	int SUB_API_ID = 4212;

	/**
	 * Creates a client proxy for the actor at the given address and hands operationIdPrefix to it
	 * unchanged.
	 */
	static ObjectbaseStatisticsApi of(ActorAddress actorAddress, String operationIdPrefix) {
		return new _ObjectbaseStatisticsApiProxy(actorAddress, operationIdPrefix);
	}

	@Query(1)
	Promise<Long> currentRevisionId();

	@Query(2)
	Promise<Integer> revisionStackSize();

	@Query(3)
	Promise<Double> averageRevisionStackSize();

	@Query(4)
	Promise<Integer> concurrentReadTransactions();

	@Query(5)
	Promise<Double> averageConcurrentReadTransactions();

	@Query(6)
	Promise<Long> transactionRuntime();

	@Query(7)
	Promise<Double> averageTransactionRuntime();

	@Observe(8)
	ObservePromise<RList<TransactionDetails>> runningTransactions();

	@Observe(9)
	ObservePromise<RList<TransactionDetails>> pendingTransactions();

	@Observe(10)
	ObservePromise<RLong> lastTransactionTimeInEpochMillis();

	@Observe(11)
	ObservePromise<RLong> lastUpdateTimeInEpochMillis();

	@Query(12)
	Promise<Long> startTimeInEpochMillis();

	@Query(13)
	Promise<IOptional<DirectoryPath>> directoryPath();

	/**
	 * Unlike the other queries, the actor registers this one through injectReadOperation.
	 */
	@Query(14)
	Promise<Long> calculateBeamedSize();
}
