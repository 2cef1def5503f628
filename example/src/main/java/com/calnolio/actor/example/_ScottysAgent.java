/*
 * Tells the beaming layer how to handle Person. getManagedBeamIds lists Person's one id. load
 * builds its definition: the superclass, the fields, the reading constructor and the writer.
 */
package com.calnolio.actor.example;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long[] getManagedBeamIds() {
        return new long[] {Person.BEAM_INFO.beamId().asLong()};
    }

    @Override
    public BeamableDef<?> load(final long beamId) {
        // The fields are declared in the same order that Person's reading constructor reads them
        // and $write writes them.
        return ScottysAgent.register(Person.BEAM_INFO, "Person").superClass(PersistentBeamableValue.BEAM_INFO.beamId())
            .field(0, "name", Types.STRING).field(0, "age", Types.INT).field(0, "nicknames", IList.BEAM_INFO.type)
            .field(0, "scores", IMap.BEAM_INFO.type).field(0, "tags", ISet.BEAM_INFO.type)
            .read(Person::new).write((person, writer) -> Person.$write((Person) person, writer));
    }
}
