// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.ObjectbaseStatisticsApi;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.solo.IOptional;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.Objectbase;
import com.calnolio.objectbase.TransactionDetails;

/**
 * The statistics sub-API of an objectbase actor, answered from the objectbase's own counters.
 */
final class ObjectbaseStatistics implements ObjectbaseStatisticsApi {
    private final Objectbase objectbase;

    ObjectbaseStatistics(final Objectbase objectbase) {
        this.objectbase = objectbase;
    }

    @Override
    public Promise<Long> currentRevisionId() {
        return Promise.of(objectbase.revision());
    }

    @Override
    public Promise<Integer> revisionStackSize() {
        return Promise.of(objectbase.revisionStackSize());
    }

    @Override
    public Promise<Double> averageRevisionStackSize() {
        return Promise.of(objectbase.averageRevisionStackSize());
    }

    @Override
    public Promise<Integer> concurrentReadTransactions() {
        return Promise.of(objectbase.concurrentReadTransactions());
    }

    @Override
    public Promise<Double> averageConcurrentReadTransactions() {
        return Promise.of(objectbase.averageConcurrentReadTransactions());
    }

    @Override
    public Promise<Long> transactionRuntime() {
        return Promise.of(objectbase.transactionRuntime());
    }

    @Override
    public Promise<Double> averageTransactionRuntime() {
        return Promise.of(objectbase.averageTransactionRuntime());
    }

    @Override
    public ObservePromise<RList<TransactionDetails>> runningTransactions() {
        return ObservePromise.of(objectbase.runningTransactions());
    }

    @Override
    public ObservePromise<RList<TransactionDetails>> pendingTransactions() {
        return ObservePromise.of(objectbase.pendingTransactions());
    }

    @Override
    public ObservePromise<RLong> lastTransactionTimeInEpochMillis() {
        return ObservePromise.of(objectbase.lastTransactionTime());
    }

    @Override
    public ObservePromise<RLong> lastUpdateTimeInEpochMillis() {
        return ObservePromise.of(objectbase.lastUpdateTime());
    }

    @Override
    public Promise<Long> startTimeInEpochMillis() {
        return Promise.of(objectbase.startTime());
    }

    @Override
    public Promise<IOptional<DirectoryPath>> directoryPath() {
        final DirectoryPath directory = objectbase.directory();
        return Promise.of(directory == null ? IOptional.empty() : IOptional.of(directory));
    }

    @Override
    public Promise<Long> calculateBeamedSize() {
        return Promise.of(objectbase.beamedSize());
    }
}
