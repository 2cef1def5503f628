/*
 * Common type for objectbase data values: each reports a DataType tag, and both display strings
 * fall back to toString unless overridden, as LongObjectbaseData does for the unique form.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.Value;

@EnhancedBySuperJava
public interface ObjectbaseData extends Beamable, Value {

    default String toDisplayString() {
        return toString();
    }

    default String toUniqueDisplayString() {
        return toString();
    }

    DataType getDataType();

    @EnhancedBySuperJava
    public enum DataType {
        BYTE_DATA, BOOLEAN_DATA, LIST_DATA, SET_DATA,
        DOUBLE_DATA, INTEGER_DATA, LONG_DATA, NO_LONGER_PRESENT_DATA,
        NULL_DATA, STRING_DATA, DEFAULT_DATA, MAP_DATA,
        ROOT_DATA, ENUM_DATA, MAP_ENTRY
    }
}
