// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

import com.calnolio.base.crypto.CryptoFactory;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Options for reading an objectbase; plain holders. A crypto factory is kept, not applied.
 */
public final class ReadChannelOptions {
    @Nullable
    private DatabaseReadChannel.CorruptCommitEventListener corruptCommitListener;
    @Nullable
    private Function<String, CryptoFactory> cryptoFactoryLookup;

    public static ReadChannelOptions of() {
        return new ReadChannelOptions();
    }

    /**
     * A commit that cannot be read goes to the listener instead of failing the start.
     */
    public ReadChannelOptions dontFailOnCorruptCommits(final DatabaseReadChannel.CorruptCommitEventListener listener) {
        this.corruptCommitListener = listener;
        return this;
    }

    public ReadChannelOptions objectbaseFileCryptoFactoryLookup(final Function<String, CryptoFactory> lookup) {
        this.cryptoFactoryLookup = lookup;
        return this;
    }

    @Nullable
    public DatabaseReadChannel.CorruptCommitEventListener corruptCommitListener() {
        return corruptCommitListener;
    }

    @Nullable
    public Function<String, CryptoFactory> cryptoFactoryLookup() {
        return cryptoFactoryLookup;
    }
}
