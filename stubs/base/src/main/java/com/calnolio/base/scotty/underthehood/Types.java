// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty.underthehood;

public final class Types {
    public static final Type STRING = new Type("String");
    public static final Type INT = new Type("int");
    public static final Type LONG = new Type("long");
    public static final Type DOUBLE = new Type("double");
    public static final Type BYTE = new Type("byte");
    public static final Type BOOLEAN = new Type("boolean");
    public static final Type ANY = new Type("any");

    private Types() {
    }

    public static Type generified(final Type type, final Type... parameters) {
        return new Type(type.toString(), parameters);
    }

    public static Type ofInterface(final String name) {
        return new Type(name);
    }

    public static Type ofTypeParameter(final String name) {
        return new Type(name);
    }
}
