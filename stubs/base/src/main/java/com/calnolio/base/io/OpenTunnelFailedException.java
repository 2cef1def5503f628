// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.io;

import java.io.IOException;

/**
 * A tunnel could not be opened; the reason tells why.
 */
public class OpenTunnelFailedException extends IOException {
    public enum Reason {
        NOT_FOUND, ALREADY_EXISTS, UNEXPECTED_IO_EXCEPTION
    }

    public final Reason reason;

    public OpenTunnelFailedException(final Reason reason, final String message, final Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }
}
