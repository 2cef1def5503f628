package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an actor API as an observer.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
@EnhancedBySuperJava
public @interface Observe {
  /**
   * The inner-code of its interface to mark the observer as.
   */
  int value();
}
