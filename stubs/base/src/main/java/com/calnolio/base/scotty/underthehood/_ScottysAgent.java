// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.solo.IOptional;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the beamables of com.calnolio.base: the generic ones write their items with the writers handed in
 * (else as any value) and read them with the readers handed in.
 */
public final class _ScottysAgent implements ScottysAgent {
    private static final List<BeamInfo<?>> INFOS = List.of(IList.BEAM_INFO, IMap.BEAM_INFO, IOptional.BEAM_INFO, Uuid.BEAM_INFO, ISet.BEAM_INFO);

    @Override
    public long[] getManagedBeamIds() {
        return INFOS.stream().mapToLong(info -> info.beamId().asLong()).toArray();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BeamableDef<?> load(final long beamId) {
        switch (ScottysAgent.splitBeamId(beamId)[1]) {
            case 100:
                return ScottysAgent.register(IList.BEAM_INFO, "IList").field(0, "items", Types.ANY)
                    .readTyped((in, readers) -> IList.ofAll(items(in.position("items"), readers)))
                    .writeTyped((list, writer, writers) -> items(writer, writers, ((IList<?>) list).size(), (IList<?>) list));
            case 101:
                return ScottysAgent.register(IMap.BEAM_INFO, "IMap").field(0, "entries", Types.ANY).readTyped((in, readers) -> {
                    final ValueReader reader = in.position("entries");
                    final List<RMap.Entry<Object, Object>> entries = new ArrayList<>();
                    for (int size = reader.readInt(); size > 0; size--) {
                        entries.add(RMap.Entry.of(item(reader, readers, 0), item(reader, readers, 1)));
                    }
                    return IMap.ofAll(entries);
                }).writeTyped((map, writer, writers) -> {
                    writer.writeInt(((IMap<?, ?>) map).size());
                    for (final RMap.Entry<?, ?> entry : ((IMap<?, ?>) map).entries()) {
                        item(writer, writers, 0, entry.key());
                        item(writer, writers, 1, entry.value());
                    }
                });
            case 102:
                return ScottysAgent.register(IOptional.BEAM_INFO, "IOptional").field(0, "value", Types.ANY).readTyped((in, readers) ->
                    in.position("value").readBoolean() ? IOptional.of(item(in.position("value"), readers, 0)) : IOptional.empty()
                ).writeTyped((optional, writer, writers) -> {
                    final Object value = ((IOptional<?>) optional).toOptional().orElse(null);
                    writer.writeBoolean(value != null);
                    if (value != null) {
                        item(writer, writers, 0, value);
                    }
                });
            case 103:
                return ScottysAgent.register(Uuid.BEAM_INFO, "Uuid").field(0, "mostSignificantBits", Types.LONG)
                    .field(0, "leastSignificantBits", Types.LONG).read(Uuid::new).write((uuid, writer) -> Uuid.$write((Uuid) uuid, writer));
            case 104:
                return ScottysAgent.register(ISet.BEAM_INFO, "ISet").field(0, "items", Types.ANY)
                    .readTyped((in, readers) -> ISet.ofAll(items(in.position("items"), readers)))
                    .writeTyped((set, writer, writers) -> items(writer, writers, ((ISet<?>) set).size(), (ISet<?>) set));
            default:
                return null;
        }
    }

    private static List<Object> items(final ValueReader reader, final GenericReader[] readers) throws java.io.IOException {
        final List<Object> items = new ArrayList<>();
        for (int size = reader.readInt(); size > 0; size--) {
            items.add(item(reader, readers, 0));
        }
        return items;
    }

    private static void items(final ValueWriter writer, final GenericWriter[] writers, final int size, final Iterable<?> items) throws java.io.IOException {
        writer.writeInt(size);
        for (final Object item : items) {
            item(writer, writers, 0, item);
        }
    }

    private static Object item(final ValueReader reader, final GenericReader[] readers, final int index) throws java.io.IOException {
        return index < readers.length ? readers[index].read(reader) : reader.readAny();
    }

    @SuppressWarnings("unchecked")
    private static void item(final ValueWriter writer, final GenericWriter[] writers, final int index, final Object item) throws java.io.IOException {
        if (index < writers.length) {
            writers[index].write(writer, item);
        } else {
            writer.writeAny(item);
        }
    }
}
