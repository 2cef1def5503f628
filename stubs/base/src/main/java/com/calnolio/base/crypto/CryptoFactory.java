// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.crypto;

/**
 * Creates the ciphers that encrypt objectbase files.
 */
public interface CryptoFactory {
}
