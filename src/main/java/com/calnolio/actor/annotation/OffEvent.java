package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an actor API as an *off*-event.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
@EnhancedBySuperJava
public @interface OffEvent {
  /**
   * The inner-code of its interface to mark the off-event as.
   */
  int value();
}
