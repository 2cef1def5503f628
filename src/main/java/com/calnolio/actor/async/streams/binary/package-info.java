/**
 * Marks the binary upload and download stream package as experimental API.
 */
@ApiStatus.Experimental
@EnhancedBySuperJava
package com.calnolio.actor.async.streams.binary;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.ApiStatus;
