package com.calnolio.actor.systemactors.log;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.systemactors.log._internal._LogQueryApiProxy;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.log.SourceSystemID;
import com.calnolio.log.records.LogRecord;

/**
 * A log query API is an actor API that provides query access to the log database.<br>
 * <br>
 */
@ActorApiId(vendorId = 779, classId = 4889)
@EnhancedBySuperJava
public interface LogQueryApi extends ActorApi {

    /**
     * Interface fields are implicitly public, static and final.
     */
    static int LISTENER_ID = 30;

    @EnhancedBySuperJava
    static LogQueryApi of(final ActorAddress instanceUri) {
        return new _LogQueryApiProxy(instanceUri);
    }

    /**
     * @param sourceSystemID - source system id to find log records for (send/receive)
     * @return all {@link LogRecord}s of given {@link SourceSystemID} (send/receive)
     */
    @Query(10)
    Promise<RList<LogRecord>> findBySourceSystemID(SourceSystemID sourceSystemID);

    /**
     * @return all available {@link LogRecord}s
     */
    @Query(20)
    Promise<RList<LogRecord>> findAll();

    /**
     * @param logRecordID - {@link LogRecord} identifier to find log record for
     * @return {@link LogRecord} for given id, or null;
     */
    @Query(30)
    Promise<LogRecord> findByLogRecordID(Uuid logRecordID);

    /**
     * @param query - {@link LogRecord} query to search log records for
     * @return matching {@link LogRecord}s
     */
    @Query(40)
    Promise<RList<LogRecord>> findByQuery(com.calnolio.log.query.Query query);
}
