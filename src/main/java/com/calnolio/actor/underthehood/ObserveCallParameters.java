/*
 * Immutable holder of the target address, operation id and argument writer used to register an
 * observable. The fields are public final and stored as given, so builders pass an id that is
 * already prefixed.
 */
package com.calnolio.actor.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public final class ObserveCallParameters {
  public final ActorAddress targetAddress;
  public final String operationId;
  public final IoConsumer<ArgsWriter> argsWriter;

  public ObserveCallParameters(
      ActorAddress targetAddress,
      String operationId,
      IoConsumer<ArgsWriter> argsWriter) {
    this.targetAddress = targetAddress;
    this.operationId = operationId;
    this.argsWriter = argsWriter;
  }
}
