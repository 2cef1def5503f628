package com.calnolio.actor.underthehood.writer;

import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Marker interface for <em>argument writers</em>.
 */
@EnhancedBySuperJava
public interface ArgsWriter extends ValueWriter {
}
