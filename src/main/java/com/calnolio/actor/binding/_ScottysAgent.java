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
    int package_ = parts[0];
    int type = parts[1];
    switch (package_) {
      case 779: {
        switch (type) {
          case 5857: return ScottysAgent.register(BindingErrorReason.BEAM_INFO, "BindingErrorReason").superClass(FacelessBeamableValue.BEAM_INFO.beamId()).read(BindingErrorReason::new).write((value,writer_) -> BindingErrorReason.$write((BindingErrorReason)value, writer_));
          default: {}
        }
      }
      default: return null;
    }
  }
}
