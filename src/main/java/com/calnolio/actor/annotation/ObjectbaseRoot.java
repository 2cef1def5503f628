package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as an objectbase root.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
@EnhancedBySuperJava
public @interface ObjectbaseRoot {
  /**
   * @return the id of the objectbase root
   */
  int value();
}
