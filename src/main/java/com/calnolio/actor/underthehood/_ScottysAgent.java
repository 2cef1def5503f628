/*
 * Registers the beam definition of ClassId. getManagedBeamIds lists the single managed id, and
 * load splits an id into vendor and class parts and returns the definition only for that pair,
 * otherwise null.
 */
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
    // 3345779527912 equals 779 × 2^32 + 4328, the vendor and class pair that load accepts.
    return new long[] { 3345779527912L };
  }

  @Override
  public BeamableDef<?> load(final long beamId) {
    final int[] parts = ScottysAgent.splitBeamId(beamId);
    final int vendorId = parts[0];
    final int classId = parts[1];
    switch(vendorId) {
      case 779:
        switch(classId) {
          case 4328:
            // Field versions 0, 0 and 1 match the @Since(1) on namespace. The read and write hooks
            // point at ClassId's reader constructor and $write.
            return ScottysAgent.register(ClassId.BEAM_INFO, "ClassId").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).field(0, "vendorId", Types.INT).field(0, "classId", Types.INT).field(1, "namespace", Types.STRING).read(ClassId::new).write((o, out) -> ClassId.$write((ClassId) o, out));
          default:
            return null;
        }
      default:
        // Any vendor other than 779 yields null, as does any other class id under it.
        return null;
    }
  }
}
