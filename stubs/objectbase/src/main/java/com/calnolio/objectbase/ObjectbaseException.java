// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

public class ObjectbaseException extends Exception {
    public ObjectbaseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
