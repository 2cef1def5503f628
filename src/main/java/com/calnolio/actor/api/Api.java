package com.calnolio.actor.api;

import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * This is a common parent interface for APIs.
 */
@EnhancedBySuperJava
public interface Api {

}
