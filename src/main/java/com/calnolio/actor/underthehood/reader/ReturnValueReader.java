package com.calnolio.actor.underthehood.reader;

import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Marker interface for <em>return-value readers</em>.
 */
@EnhancedBySuperJava
public interface ReturnValueReader extends ValueReader {
}
