/*
 * Stands for a null reference as objectbase data and has no fields of its own. Every instance
 * equals every other, hashes to 0, prints a fixed message and reports NULL_DATA.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;

@EnhancedBySuperJava
public final class NullObjectbaseData extends PersistentDeeplyImmutableBeamableValue implements ObjectbaseData {

    public static final BeamInfo<NullObjectbaseData> BEAM_INFO = BeamInfo.of(NullObjectbaseData.class, 779, 5046);

    @EnhancedBySuperJava
    public NullObjectbaseData() {
        BEAM_INFO.validate(this);
    }

    @Override
    public String toString() {
        return "<Reference is null>";
    }

    @Override
    public DataType getDataType() {
        return DataType.NULL_DATA;
    }

    /**
     * Any non-null object of this exact class compares equal, so the constant hash of 0 stays
     * consistent with it.
     */
    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        return true;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return 0;
    }

    @GeneratedBySuperJava
    public BeamId beamId() { return BEAM_INFO.beamId(); }

    @GeneratedBySuperJava
    protected NullObjectbaseData(BeamableObjectReader reader) throws IOException {
        super(reader);
        reader.validate(this, BEAM_INFO);
    }

    /**
     * Writes nothing, so the reading constructor must read nothing beyond the superclass part.
     */
    @GeneratedBySuperJava
    protected static void $write(NullObjectbaseData obj, ValueWriter writer) throws IOException {
    }
}
