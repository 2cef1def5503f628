package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;

/**
 * Declares a downstream sub API.
 */
@ApiStatus.Experimental
@EnhancedBySuperJava
public @interface Downstream {

  /**
   * @return unique id of this API in the owner interface
   */
  int value();

}
