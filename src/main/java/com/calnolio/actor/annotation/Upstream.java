package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;

/**
 * Declares an upstream sub API.
 */
@ApiStatus.Experimental
@EnhancedBySuperJava
public @interface Upstream {

  /**
   * @return unique id of this API in the owner interface
   */
  int value();

}
