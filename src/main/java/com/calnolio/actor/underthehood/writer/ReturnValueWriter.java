package com.calnolio.actor.underthehood.writer;

import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Marker interface for <em>return-value writers</em>.
 */
@EnhancedBySuperJava
public interface ReturnValueWriter extends ValueWriter {
}
