/*
 * Registers the beam definitions of ActorAddress, Avatar and Avatar.Property so that the framework
 * can read and write them. getManagedBeamIds lists the combined ids this agent serves. load splits
 * such an id into vendor and class ids and returns the matching definition, or null for an unknown
 * id. Each definition names the superclass and the fields in the same order as the class's reader
 * constructor and $write.
 */
package com.calnolio.actor;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {
  @Override
  public long[] getManagedBeamIds() {
    return new long[] {3345779526944L, 3345779527808L, 3345779529005L};
  }

  @Override
  public BeamableDef<?> load(final long beamId) {
    final int[] ids = ScottysAgent.splitBeamId(beamId);
    final int vendorId = ids[0];
    final int classId = ids[1];
    // Any other vendor id falls through to the null return below.
    if (vendorId == 779) {
      switch (classId) {
        case 3360:
          return ScottysAgent.register(ActorAddress.BEAM_INFO, "ActorAddress").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).field(0b0, "path", Types.STRING).field(0b0, "remoteStageAlias", Types.STRING).read(ActorAddress::new).write((beamable, writer) -> ActorAddress.$write((ActorAddress) beamable, writer));
        case 4224:
          return ScottysAgent.register(Avatar.BEAM_INFO, "Avatar").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).field(0b0, "avatarId", Types.STRING).field(0b0, "properties", Types.generified(IMap.BEAM_INFO.type, Types.generified(Avatar.Property.BEAM_INFO.type, Types.ANY), Types.ofInterface("DeeplyImmutableBeamable"))).read(Avatar::new).write((beamable, writer) -> Avatar.$write((Avatar) beamable, writer));
        case 5421:
          // Property uses readTyped and writeTyped because its reader and writer take generic
          // helpers for the type parameter.
          return ScottysAgent.register(Avatar.Property.BEAM_INFO, "Avatar$Property").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).field(0b0, "vendorId", Types.INT).field(0b0, "classId", Types.INT).field(0b0, "name", Types.STRING).readTyped(Avatar.Property::new).writeTyped((beamable, writer, genericWriters) -> Avatar.Property.$write((Avatar.Property) beamable, writer, genericWriters));
        default:
          return null;
      }
    }
    return null;
  }
}
