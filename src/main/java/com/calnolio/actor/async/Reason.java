package com.calnolio.actor.async;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Classification of a {@link Failure} with an associated HTTP status code.
 */
@EnhancedBySuperJava
public interface Reason extends DeeplyImmutableBeamable {

  /**
   * @return HTTP status code associated with the reason
   */
  int httpStatusCode();
}
