/*
 * Reports the beam ids this package manages and, given one of them, registers how to read and
 * write BindingErrorReason, naming FacelessBeamableValue as its superclass.
 */
package com.calnolio.actor.binding;

import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

  @Override
  public long[] getManagedBeamIds() {
    return new long[] {3345779529441L};
  }

  @Override
  public BeamableDef<?> load(final long beamId) {
    int[] parts = ScottysAgent.splitBeamId(beamId);
    int vendorId = parts[0];
    int classId = parts[1];
    // Ids that match nothing return null; a known vendor with an unknown class id falls through
    // the empty inner default into the outer one.
    switch (vendorId) {
      case 779: {
        switch (classId) {
          case 5857: return ScottysAgent.register(BindingErrorReason.BEAM_INFO, "BindingErrorReason").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).read(BindingErrorReason::new).write((value, writer) -> BindingErrorReason.$write((BindingErrorReason) value, writer));
          default: {}
        }
      }
      default: return null;
    }
  }
}
