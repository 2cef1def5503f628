// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.solo.WDouble;
import com.calnolio.base.collection.solo.WLong;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.lang.management.ManagementFactory;
import java.util.function.Function;

/**
 * The stage's controller at {@value ActorAccess#CONTROLLER_ADDRESS}: the running actors, the stage's statistics
 * (sub-API 500) and the objectbase actor registry (sub-API 501), whose queries the objectbase actors' observers answer.
 */
final class StageController extends Actor {
    private static final String API = "779,4890/";
    private static final String REGISTRY = API + "501/";

    private final Stage stage;

    StageController(final Stage stage) {
        super(ActorAddress.of(ActorAccess.CONTROLLER_ADDRESS), "stage controller");
        this.stage = stage;
    }

    private IList<ObjectbaseActorRegistryApi.ActorDetails> objectbaseActors() {
        return IList.ofAll(stage.hosts().stream().filter(ObjectbaseActorHost.class::isInstance).map(ObjectbaseActorHost.class::cast)
            .map(host -> new ObjectbaseActorRegistryApi.ActorDetails(host.address, host.actor.name(), host.handle)).toList());
    }

    /**
     * Asks the observer of the objectbase actor with the handle.
     */
    @SuppressWarnings("unchecked")
    private <T> Promise<T> observer(final long handle, final Function<ObjectbaseObserverApi, ? extends Promise<? extends T>> query) {
        for (final ObjectbaseActorRegistryApi.ActorDetails details : objectbaseActors()) {
            if (details.uniqueHandle() == handle) {
                return (Promise<T>) query.apply(ObjectbaseObserverApi.of(details.address(), "779,4891/" + ObjectbaseObserverApi.SUB_API_ID));
            }
        }
        return Promise.failed(Failure.notFound("No objectbase actor with handle " + handle));
    }

    /**
     * A query of the observer for a page of a list, map or set.
     */
    @FunctionalInterface
    private interface PageQuery<D> {
        Promise<?> query(ObjectbaseObserverApi observer, D data, int offset, int limit);
    }

    /**
     * @return the operation that reads the handle, the data, the offset and the limit, and asks for that page
     */
    private <D> IoFunction<ArgsReader, CallResult<Object>> page(final Class<D> type, final PageQuery<D> query) {
        return r -> {
            final long handle = r.readLong();
            final D data = r.readBeamable(type);
            final int offset = r.readInt();
            final int limit = r.readInt();
            return CallResult.of(observer(handle, observer -> query.query(observer, data, offset, limit)), (out, w) -> w.writeBeamable(out, ValueWriter::writeBeamable));
        };
    }

    @Override
    protected Promise<?> loadOperations(final ActorApiContext context) {
        final Runtime runtime = Runtime.getRuntime();
        final IListBuilder<Promise<Void>> operations = IListBuilder.of();
        operations.inject(context.injectObserveSetOperation(API + "1",
            r -> ObservePromise.of(ISet.ofAll(stage.hosts().stream().map(host -> host.address).toList())), ValueWriter::writeBeamable));

        operations.inject(context.injectObserveLongOperation(API + "500/1", r -> ObservePromise.of(WLong.of(runtime.freeMemory()))));
        operations.inject(context.injectObserveLongOperation(API + "500/2", r -> ObservePromise.of(WLong.of(runtime.totalMemory()))));
        operations.inject(context.injectOperation(API + "500/3", r -> CallResult.of(Promise.of(runtime.maxMemory()), (out, w) -> w.writeLong(out))));
        operations.inject(context.injectOperation(API + "500/4", r -> CallResult.of(Promise.of(runtime.availableProcessors()), (out, w) -> w.writeInt(out))));
        operations.inject(context.injectObserveDoubleOperation(API + "500/5",
            r -> ObservePromise.of(WDouble.of(ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage()))));

        operations.inject(context.injectObserveListOperation(REGISTRY + "3", r -> ObservePromise.of(objectbaseActors()), ValueWriter::writeBeamable));
        operations.inject(context.injectOperation(REGISTRY + "101", r -> CallResult.of(observer(r.readLong(), ObjectbaseObserverApi::getRoots),
            (out, w) -> w.writeBeamable(out, ValueWriter::writeInt, ValueWriter::writeBeamable))));
        operations.inject(context.injectOperation(REGISTRY + "102", r -> {
            final long handle = r.readLong();
            final DefaultObjectbaseData owner = r.readBeamable(DefaultObjectbaseData.class);
            final int field = r.readInt();
            return CallResult.of(observer(handle, observer -> observer.getFieldData(owner, field)), (out, w) -> w.writeBeamable(out));
        }));
        operations.inject(context.injectOperation(REGISTRY + "103", r -> CallResult.of(observer(r.readLong(), ObjectbaseObserverApi::getCurrentRevisionID),
            (out, w) -> w.writeLong(out))));
        operations.inject(context.injectOperation(REGISTRY + "104", page(ListObjectbaseData.class, ObjectbaseObserverApi::getListData)));
        operations.inject(context.injectOperation(REGISTRY + "105", page(MapObjectbaseData.class, ObjectbaseObserverApi::getMapData)));
        operations.inject(context.injectOperation(REGISTRY + "106", page(SetObjectbaseData.class, ObjectbaseObserverApi::getSetData)));
        return promiseOfAll(operations.build());
    }
}
