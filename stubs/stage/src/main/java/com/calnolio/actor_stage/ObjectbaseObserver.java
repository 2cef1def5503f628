// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
package com.calnolio.actor_stage;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.actor.objectbase.observer.api.data.AbstractAddressableObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.BooleanObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ByteObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DefaultObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.DoubleObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.EnumObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.IntObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ListObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.LongObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.MapObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.NoLongerPresentObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.NullObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.ObjectbaseDataPair;
import com.calnolio.actor.objectbase.observer.api.data.PartialList;
import com.calnolio.actor.objectbase.observer.api.data.SetObjectbaseData;
import com.calnolio.actor.objectbase.observer.api.data.StringObjectbaseData;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.objectbase.Objectbase;
import com.calnolio.objectbase.underthehood.viewer.PrivilegedObjectbaseAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The observer sub-API of an objectbase actor: describes its roots, their fields and pages of their collections.
 */
final class ObjectbaseObserver implements ObjectbaseObserverApi {
    private final Objectbase objectbase;

    ObjectbaseObserver(final Objectbase objectbase) {
        this.objectbase = objectbase;
    }

    @NotNull
    @Override
    public Promise<IMap<Integer, AbstractAddressableObjectbaseData>> getRoots() {
        final IMapBuilder<Integer, AbstractAddressableObjectbaseData> roots = IMapBuilder.of();
        objectbase.roots().entries().forEach(root -> roots.force(root.key(), new DefaultObjectbaseData(root.value(), objectbase.revision())));
        return Promise.of(roots.build());
    }

    @NotNull
    @Override
    public Promise<ObjectbaseData> getFieldData(final DefaultObjectbaseData objectOrIdentityData, final int fieldIndex) {
        final Object owner = PrivilegedObjectbaseAccess.getObject(objectOrIdentityData.oid);
        if (!(owner instanceof BeamableObject)) {
            return Promise.of(new NoLongerPresentObjectbaseData());
        }
        if (fieldIndex < 0 || fieldIndex >= PrivilegedObjectbaseAccess.getFieldNamesInTunnel((BeamableObject) owner).size()) {
            return Promise.failed(Failure.badRequest(objectOrIdentityData + " has no field " + fieldIndex));
        }
        return Promise.of(data(PrivilegedObjectbaseAccess.getFieldValue((BeamableObject) owner, fieldIndex)));
    }

    @NotNull
    @Override
    public Promise<Long> getCurrentRevisionID() {
        return Promise.of(objectbase.revision());
    }

    @NotNull
    @Override
    public Promise<PartialList<ObjectbaseData>> getListData(final ListObjectbaseData objectOrIdentityData, final int offset, final int limit) {
        return page(objectOrIdentityData.oid(), RList.class, offset, limit, (item, index) -> data(item));
    }

    @NotNull
    @Override
    public Promise<PartialList<ObjectbaseDataPair>> getMapData(final MapObjectbaseData objectOrIdentityData, final int offset, final int limit) {
        return page(objectOrIdentityData.oid(), RMap.class, offset, limit,
            (entry, index) -> new ObjectbaseDataPair(data(((RMap.Entry<?, ?>) entry).key()), data(((RMap.Entry<?, ?>) entry).value()), index));
    }

    @NotNull
    @Override
    public Promise<PartialList<ObjectbaseData>> getSetData(final SetObjectbaseData objectOrIdentityData, final int offset, final int limit) {
        return page(objectOrIdentityData.oid(), RSet.class, offset, limit, (item, index) -> data(item));
    }

    /**
     * @return the items from offset on, at most limit of them, and the number of all items
     */
    private <E> Promise<PartialList<E>> page(final int oid, final Class<?> type, final int offset, final int limit,
                                             final BiFunction<Object, Integer, E> describe) {
        final Object collection = PrivilegedObjectbaseAccess.getObject(oid);
        if (!type.isInstance(collection)) {
            return Promise.failed(Failure.notFound("No " + type.getSimpleName() + " with oid " + oid));
        }
        final List<Object> items = new ArrayList<>();
        (collection instanceof RMap ? ((RMap<?, ?>) collection).entries() : (Iterable<?>) collection).forEach(items::add);
        final List<E> segment = new ArrayList<>();
        for (int i = Math.max(0, offset); i < Math.min(items.size(), offset + limit); i++) {
            segment.add(describe.apply(items.get(i), i));
        }
        return Promise.of(new PartialList<>(IList.ofAll(segment), items.size()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ObjectbaseData data(@Nullable final Object value) {
        if (value == null) {
            return new NullObjectbaseData();
        } else if (value instanceof Integer) {
            return new IntObjectbaseData((Integer) value);
        } else if (value instanceof Long) {
            return new LongObjectbaseData((Long) value);
        } else if (value instanceof Double) {
            return new DoubleObjectbaseData((Double) value);
        } else if (value instanceof Boolean) {
            return new BooleanObjectbaseData((Boolean) value);
        } else if (value instanceof Byte) {
            return new ByteObjectbaseData((Byte) value);
        } else if (value instanceof BeamableEnum) {
            return new EnumObjectbaseData((BeamableEnum) value);
        } else if (value instanceof RList) {
            return new ListObjectbaseData((RList<?>) value, objectbase.revision());
        } else if (value instanceof RMap) {
            return new MapObjectbaseData((RMap<?, ?>) value, objectbase.revision());
        } else if (value instanceof RSet) {
            return new SetObjectbaseData((RSet) value, objectbase.revision());
        } else if (value instanceof BeamableObject && !(value instanceof FacelessBeamableValue)) {
            return new DefaultObjectbaseData((BeamableObject) value, objectbase.revision());
        }
        return new StringObjectbaseData(value.toString());
    }
}
