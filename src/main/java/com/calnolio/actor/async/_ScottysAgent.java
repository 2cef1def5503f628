/*
 * Supplies serialization definitions for Failure, Failure.BasicReason and ErrorReason.
 * getManagedBeamIds lists the beam ids it handles, and load turns one such id back into a
 * registered definition.
 */
package com.calnolio.actor.async;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {
   public long[] getManagedBeamIds() {
      return new long[]{3345779526940L,3345779526986L,3345779528106L};
   }

   public BeamableDef<?> load(long beamId) {
      // The beam id is split into a vendor id and a class id, and both must match for a definition
      // to be returned.
      int[] splitBeamId = ScottysAgent.splitBeamId(beamId);
      int vendorId = splitBeamId[0];
      int classId = splitBeamId[1];
      // Any other vendor, or an unknown class id under this vendor, yields null.
      if (vendorId == 779) {
         switch (classId) {
            // Backtrace is registered as a transient field, unlike reason and message.
            case 3356: return ScottysAgent.register(Failure.BEAM_INFO, "Failure").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).field(0, "reason", Types.ofInterface("Reason")).field(0, "message", Types.STRING).transientField("backtrace").read(Failure::new).write((v, w) -> Failure.$write((Failure)v, w));
            // BasicReason is registered by name only, with no superclass, fields, reader or
            // writer.
            case 3402: return ScottysAgent.register(Failure.BasicReason.BEAM_INFO, "Failure$BasicReason");
            case 4522: return ScottysAgent.register(ErrorReason.BEAM_INFO, "ErrorReason").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).field(0, "errorLogUuid", Uuid.BEAM_INFO.type).read(ErrorReason::new).write((v, w) -> ErrorReason.$write((ErrorReason)v, w));
            default: return null;
         }
      }
      return null;
   }
}
