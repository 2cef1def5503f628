/*
 * Client-side proxy that turns each LogQueryApi query into a remote call on the actor at the given
 * address. Each call sends an opcode built from the API's vendor and class ids plus the query
 * number, a writer for the single argument, and a reader that decodes the reply into log records.
 */
package com.calnolio.actor.systemactors.log._internal;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.systemactors.log.LogQueryApi;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.log.SourceSystemID;
import com.calnolio.log.query.Query;
import com.calnolio.log.records.LogRecord;

/**
 * An API proxy for {@link LogQueryApi}<br>
 * <br>
 */
@EnhancedBySuperJava
public final class _LogQueryApiProxy extends AbstractActorApiProxy implements LogQueryApi {

    public _LogQueryApiProxy(final ActorAddress instanceUri) {
        super(instanceUri);
    }

    //CHECKSTYLE:OFF
    //@GeneratedBy(._LogQueryApiProxy)start
    @Override
    public Promise<RList<LogRecord>> findBySourceSystemID(SourceSystemID sourceSystemID) {
		// For example, vendorId 779, classId 4889 and @Query(10) give "779,4889/10". The reply is
		// read as an IList, and each element is decoded as a LogRecord beamable.
		return call(/* opCode = */ "779,4889/10", w -> w
			.writeBeamableParticle(sourceSystemID)
		, 
			r -> r.<com.calnolio.base.collection.list.IList<LogRecord>, LogRecord>readBeamable(com.calnolio.base.collection.list.IList.class, 
				elem -> elem.readBeamable(LogRecord.class) 
			));
	}

	@Override
	public Promise<RList<LogRecord>> findAll() {
		// There are no arguments, so the writer does nothing. The reply is decoded exactly as in
		// findBySourceSystemID.
		return call(/* opCode = */ "779,4889/20", w -> {}
		, 
			r -> r.<com.calnolio.base.collection.list.IList<LogRecord>, LogRecord>readBeamable(com.calnolio.base.collection.list.IList.class, 
				elem -> elem.readBeamable(LogRecord.class) 
			));
	}

	@Override
	public Promise<LogRecord> findByLogRecordID(Uuid logRecordID) {
		// The reply is read as a single LogRecord beamable rather than a list.
		return call(/* opCode = */ "779,4889/30", w -> w
			.writeBeamable(logRecordID)
		, 
			r -> r.readBeamable(LogRecord.class) 
			);
	}

	@Override
	public Promise<RList<LogRecord>> findByQuery(Query queryObject) {
		// queryObject is the log query type com.calnolio.log.query.Query, not the Query annotation
		// used on the interface.
		return call(/* opCode = */ "779,4889/40", w -> w
			.writeBeamable(queryObject)
		, 
			r -> r.<com.calnolio.base.collection.list.IList<LogRecord>, LogRecord>readBeamable(com.calnolio.base.collection.list.IList.class, 
				elem -> elem.readBeamable(LogRecord.class) 
			));
	}
    
    //@GeneratedBy(._LogQueryApiProxy)end
    //CHECKSTYLE:ON
}
