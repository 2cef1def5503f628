package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an actor API as a query.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
@EnhancedBySuperJava
public @interface Query {
  /**
   * The code of this query within its interface, as with {@link Command}.
   */
  int value();
}
