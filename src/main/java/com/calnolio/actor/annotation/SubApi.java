package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation declares that the method defines a SubApi of the owner actor.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
@EnhancedBySuperJava
public @interface SubApi {

  /**
   * @return unique id of this API in the owner interface
   */
  int value();

}
