// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.misc.Uuid;

import org.jetbrains.annotations.Nullable;

/**
 * Options for writing an objectbase; plain holders. A crypto factory is kept, not applied.
 */
public final class WriteChannelOptions {
    @Nullable
    private CryptoFactory cryptoFactory;
    private String channelId = "main";

    public static WriteChannelOptions of() {
        return new WriteChannelOptions();
    }

    public WriteChannelOptions objectbaseFileCryptoFactory(final CryptoFactory cryptoFactory) {
        this.cryptoFactory = cryptoFactory;
        return this;
    }

    public WriteChannelOptions copyWithRandomChannelId() {
        final WriteChannelOptions copy = new WriteChannelOptions();
        copy.cryptoFactory = cryptoFactory;
        copy.channelId = Uuid.random().toString();
        return copy;
    }

    @Nullable
    public CryptoFactory cryptoFactory() {
        return cryptoFactory;
    }

    public String channelId() {
        return channelId;
    }
}
