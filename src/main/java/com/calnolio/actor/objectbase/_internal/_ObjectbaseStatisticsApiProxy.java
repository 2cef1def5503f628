/*
 * Client-side proxy for the objectbase statistics API of the actor at a target address. Each
 * method sends a request tagged with its own operation string, 1 through 14, and decodes the
 * reply. Plain values go through call, with an empty writer because no method takes arguments and
 * a reader lambda that reads one long, int, double or beamable. The transaction lists and
 * last-activity timestamps instead register observers through ObserveCallParameters, built from
 * the target address and an operation id from createOperationId.
 */
package com.calnolio.actor.objectbase._internal;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.ObjectbaseStatisticsApi;
import com.calnolio.actor.underthehood.AbstractApiProxy;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.solo.IOptional;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.TransactionDetails;

import java.util.Objects;

@EnhancedBySuperJava
public final class _ObjectbaseStatisticsApiProxy extends AbstractApiProxy implements ObjectbaseStatisticsApi {

    public _ObjectbaseStatisticsApiProxy(ActorAddress targetAddress, String interfaceName) {
        super(targetAddress, interfaceName);
    }

    @Override
    public Promise<Long> currentRevisionId() {
        // The empty writer lambda sends no arguments; the reader decodes the reply as a single
        // long.
        return call("1", writer -> {
        }, reader -> reader.readLong());
    }

    @Override
    public Promise<Integer> revisionStackSize() {
        return call("2", writer -> {
        }, reader -> reader.readInt());
    }

    @Override
    public Promise<Double> averageRevisionStackSize() {
        return call("3", writer -> {
        }, reader -> reader.readDouble());
    }

    @Override
    public Promise<Integer> concurrentReadTransactions() {
        return call("4", writer -> {
        }, reader -> reader.readInt());
    }

    @Override
    public Promise<Double> averageConcurrentReadTransactions() {
        return call("5", writer -> {
        }, reader -> reader.readDouble());
    }

    @Override
    public Promise<Long> transactionRuntime() {
        return call("6", writer -> {
        }, reader -> reader.readLong());
    }

    @Override
    public Promise<Double> averageTransactionRuntime() {
        return call("7", writer -> {
        }, reader -> reader.readDouble());
    }

    @Override
    public ObservePromise<RList<TransactionDetails>> runningTransactions() {
        // Observed as a list in which each element is decoded as a TransactionDetails beamable;
        // the empty lambda in ObserveCallParameters writes no arguments.
        return registerObservableList(new ObserveCallParameters(this.targetAddress, this.createOperationId("8"), (it) -> {
        }), (it) -> (TransactionDetails) it.readBeamable(TransactionDetails.class));
    }

    @Override
    public ObservePromise<RList<TransactionDetails>> pendingTransactions() {
        return registerObservableList(new ObserveCallParameters(this.targetAddress, this.createOperationId("9"), (it) -> {
        }), (it) -> (TransactionDetails) it.readBeamable(TransactionDetails.class));
    }

    @Override
    public ObservePromise<RLong> lastTransactionTimeInEpochMillis() {
        // Observed as a single long wrapped in RLong, so no element reader is passed.
        return registerObservableLong(new ObserveCallParameters(this.targetAddress, this.createOperationId("10"), (it) -> {
        }));
    }

    @Override
    public ObservePromise<RLong> lastUpdateTimeInEpochMillis() {
        return registerObservableLong(new ObserveCallParameters(this.targetAddress, this.createOperationId("11"), (it) -> {
        }));
    }

    @Override
    public Promise<Long> startTimeInEpochMillis() {
        return call("12", writer -> {
        }, reader -> reader.readLong());
    }

     @Override
     public Promise<IOptional<DirectoryPath>> directoryPath() {
          // The optional is read as a beamable whose item reader reads a nullable DirectoryPath
          // particle and then applies requireNonNull, so a null item read here fails with
          // NullPointerException rather than yielding a null path.
          return call("13", writer -> {
          }, reader -> (IOptional<DirectoryPath>) reader.readBeamable(IOptional.class, new GenericReader[]{itemReader -> Objects.requireNonNull((DirectoryPath) itemReader.readNullable(pathReader -> (DirectoryPath) pathReader.readBeamableParticle(DirectoryPath.BEAM_INFO)))}));
     }

    @Override
    public Promise<Long> calculateBeamedSize() {
        return call("14", writer -> {
        }, reader -> reader.readLong());
    }
}
