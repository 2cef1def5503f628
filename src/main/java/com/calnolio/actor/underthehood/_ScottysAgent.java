package com.calnolio.actor.underthehood;

import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {
  @Override
  public long[] getManagedBeamIds() {
    return new long[] { 3345779527912L };
  }

  @Override
  public BeamableDef<?> load(final long scottyId) {
    final int[] parts = ScottysAgent.splitBeamId(scottyId);
    final int vendor = parts[0];
    final int type = parts[1];
    switch(vendor) {
      case 779:
        switch(type) {
          case 4328:
            return ScottysAgent.register(ClassId.BEAM_INFO, "ClassId").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).field(0, "vendorId", Types.INT).field(0, "classId", Types.INT).field(1, "namespace", Types.STRING).read(ClassId::new).write((o, out) -> ClassId.$write((ClassId) o, out));
          default:
            return null;
        }
      default:
        return null;
    }
  }
}
