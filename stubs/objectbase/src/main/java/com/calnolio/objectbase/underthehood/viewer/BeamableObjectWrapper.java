// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase.underthehood.viewer;

import com.calnolio.base.collection.list.IList;

/**
 * Describes an object whose class is not at hand: its class name and persistent field names.
 */
public final class BeamableObjectWrapper {
    private final String className;
    private final IList<String> fields;

    public BeamableObjectWrapper(final String className, final IList<String> fields) {
        this.className = className;
        this.fields = fields;
    }

    public String className() {
        return className;
    }

    public IList<String> fields() {
        return fields;
    }
}
