package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an actor API as a command.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
@EnhancedBySuperJava
public @interface Command {
  /**
   * @return the code of this command within its interface
   */
  int value();
}
