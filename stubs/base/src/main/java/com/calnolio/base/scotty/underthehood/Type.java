// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

import java.util.List;

/**
 * Describes the declared type of a field of a beamable.
 */
public final class Type {
    private final String name;
    private final List<Type> parameters;

    public Type(final String name, final Type... parameters) {
        this.name = name;
        this.parameters = List.of(parameters);
    }

    @Override
    public String toString() {
        return parameters.isEmpty() ? name : name + parameters;
    }
}
