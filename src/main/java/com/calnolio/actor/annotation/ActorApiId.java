package com.calnolio.actor.annotation;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation declares an API id for the annotated actor interface.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@EnhancedBySuperJava
public @interface ActorApiId {

  /**
   * @return the vendor id namespace of the interface
   */
  int vendorId();

  /**
   * @return the class id of this interface
   */
  int classId();

}
