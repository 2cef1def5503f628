/*
 * A failure reason with no data, used when a binding reaches its error state; it reports HTTP
 * status 500. Because it has no fields, instances compare equal, the writer emits nothing and the
 * reader constructor only validates the incoming object against BEAM_INFO.
 */
package com.calnolio.actor.binding;

import com.calnolio.actor.async.Reason;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;

@EnhancedBySuperJava
public final class BindingErrorReason extends FacelessBeamableValue implements Reason {
    public static final BeamInfo<BindingErrorReason> BEAM_INFO = BeamInfo.of(BindingErrorReason.class, 779, 5857);

    @EnhancedBySuperJava
    public BindingErrorReason() {
        BEAM_INFO.validate(this);
    }

    @Override
    public int httpStatusCode() {
        return 500;
    }

    public String toString() {
        return "Binding Error";
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any two instances are equal since the class carries no state; the class check keeps
        // other Reason types unequal.
        return o != null && getClass() == o.getClass();
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // A constant keeps hashCode consistent with the stateless equals.
        return 0;
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected BindingErrorReason(BeamableObjectReader reader) throws IOException {
        super(reader);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(BindingErrorReason reason, ValueWriter writer) throws IOException {
    }
}
