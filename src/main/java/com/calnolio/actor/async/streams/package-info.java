/**
 * Flags every type in this streams package as experimental API.
 */
@ApiStatus.Experimental
@EnhancedBySuperJava
package com.calnolio.actor.async.streams;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
