package com.calnolio.actor.underthehood.reader;

import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Marker interface for <em>argument readers</em>.
 */
@EnhancedBySuperJava
public interface ArgsReader extends ValueReader {
}
