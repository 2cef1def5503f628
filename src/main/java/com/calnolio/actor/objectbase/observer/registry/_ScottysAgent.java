/*
 * Supplies the serialization definition for ObjectbaseActorRegistryApi.ActorDetails, the single id
 * in this agent's managed list. load splits the requested id, and only vendor 779 with class id
 * 5162 yields a definition declaring the address, name and uniqueHandle fields and wiring the
 * reader constructor and $write.
 */
package com.calnolio.actor.objectbase.observer.registry;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long[] getManagedBeamIds() {
        return new long[] { 3345779528746L };
    }

    @Override
    public BeamableDef<?> load(long beamId) {
        final int[] parts = ScottysAgent.splitBeamId(beamId);
        final int vendorId = parts[0];
        final int classId = parts[1];
        if (vendorId == 779) {
            switch (classId) {
                case 5162: {
                    // The registered name uses the binary nested-class form with $, and the
                    // address field's type comes from ActorAddress.BEAM_INFO rather than from
                    // Types.
                    return ScottysAgent.register(ObjectbaseActorRegistryApi.ActorDetails.BEAM_INFO, "ObjectbaseActorRegistryApi$ActorDetails").superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId()).field(0, "address", ActorAddress.BEAM_INFO.type).field(0, "name", Types.STRING).field(0, "uniqueHandle", Types.LONG)
                            .read((r) -> new ObjectbaseActorRegistryApi.ActorDetails(r))
                            .write((o, w) -> ObjectbaseActorRegistryApi.ActorDetails.$write((ObjectbaseActorRegistryApi.ActorDetails) o, w));
                }
                // Any other class id, like any other vendor below, returns null.
                default: {
                    return null;
                }
            }
        }
        else {
            return null;
        }
    }

}
