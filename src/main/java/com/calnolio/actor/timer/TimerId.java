/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.calnolio.actor.timer;

import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public interface TimerId {
}
