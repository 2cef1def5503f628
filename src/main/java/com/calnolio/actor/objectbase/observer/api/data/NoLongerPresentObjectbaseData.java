/*
 * Marks an object that is gone and carries no fields of its own. Any two instances are equal and
 * hash to 0, toString gives a fixed message, and the type tag is NO_LONGER_PRESENT_DATA.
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
public final class NoLongerPresentObjectbaseData extends PersistentDeeplyImmutableBeamableValue implements ObjectbaseData {

    public static final BeamInfo<NoLongerPresentObjectbaseData> BEAM_INFO = BeamInfo.of(NoLongerPresentObjectbaseData.class, 779, 4903);

    @EnhancedBySuperJava
    public NoLongerPresentObjectbaseData() {
        BEAM_INFO.validate(this);
    }

    @Override
    public String toString() {
        return "<Object is no longer present>";
    }

    @Override
    public DataType getDataType() {
        return DataType.NO_LONGER_PRESENT_DATA;
    }

    /**
     * Equality depends only on the runtime class, which is why hashCode can return a constant 0
     * and still agree with it.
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

    /**
     * Reads only the superclass part, matching $write, which emits nothing for this class.
     */
    @GeneratedBySuperJava
    protected NoLongerPresentObjectbaseData(BeamableObjectReader reader) throws IOException {
        super(reader);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(NoLongerPresentObjectbaseData obj, ValueWriter writer) throws IOException {
    }
}
