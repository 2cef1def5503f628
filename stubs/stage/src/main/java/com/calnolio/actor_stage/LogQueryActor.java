// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.log.Log;
import com.calnolio.log.SourceSystemID;
import com.calnolio.log.query.Query;
import com.calnolio.log.records.LogRecord;

import java.util.function.Predicate;

/**
 * The stage's log query actor at {@value #ADDRESS}: finds the records that the actors logged.
 */
final class LogQueryActor extends Actor {
    static final String ADDRESS = "logquery";
    private static final String API = "779,4889/";

    LogQueryActor() {
        super(ActorAddress.of(ADDRESS), "log query");
    }

    private static IList<LogRecord> find(final Predicate<LogRecord> condition) {
        final IListBuilder<LogRecord> found = IListBuilder.of();
        for (final LogRecord record : Log.records()) {
            if (condition.test(record)) {
                found.inject(record);
            }
        }
        return found.build();
    }

    @Override
    protected Promise<?> loadOperations(final ActorApiContext context) {
        final IListBuilder<Promise<Void>> operations = IListBuilder.of();
        operations.inject(context.injectOperation(API + "10", r -> {
            final SourceSystemID source = r.readBeamableParticle(SourceSystemID.BEAM_INFO);
            return CallResult.of(Promise.of(find(record -> record.sourceSystemID().equals(source))), (out, w) -> w.writeBeamable(out, ValueWriter::writeBeamable));
        }));
        operations.inject(context.injectOperation(API + "20", r -> CallResult.of(Promise.of(Log.records()), (out, w) -> w.writeBeamable(out, ValueWriter::writeBeamable))));
        operations.inject(context.injectOperation(API + "30", r -> {
            final Uuid id = r.readBeamable(Uuid.class);
            final IList<LogRecord> found = find(record -> record.id().equals(id));
            return CallResult.of(Promise.of(found.isEmpty() ? null : found.get(0)), (out, w) -> w.writeBeamable(out));
        }));
        operations.inject(context.injectOperation(API + "40", r -> {
            final Query query = r.readBeamable(Query.class);
            return CallResult.of(Promise.of(find(query::matches)), (out, w) -> w.writeBeamable(out, ValueWriter::writeBeamable));
        }));
        return promiseOfAll(operations.build());
    }
}
