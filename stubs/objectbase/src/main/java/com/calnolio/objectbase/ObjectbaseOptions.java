// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase;

import org.jetbrains.annotations.Nullable;

/**
 * Options of an objectbase; plain holders.
 */
public final class ObjectbaseOptions {
    private int numberOfFileGenerations = 2;
    private ReadChannelOptions readChannelOptions = ReadChannelOptions.of();
    private WriteChannelOptions writeChannelOptions = WriteChannelOptions.of();

    public static ObjectbaseOptions of() {
        return new ObjectbaseOptions();
    }

    public ObjectbaseOptions numberOfFileGenerations(final int numberOfFileGenerations) {
        this.numberOfFileGenerations = numberOfFileGenerations;
        return this;
    }

    public ObjectbaseOptions readChannelOptions(final ReadChannelOptions readChannelOptions) {
        this.readChannelOptions = readChannelOptions;
        return this;
    }

    public ObjectbaseOptions writeChannelOptions(final WriteChannelOptions writeChannelOptions) {
        this.writeChannelOptions = writeChannelOptions;
        return this;
    }

    public int numberOfFileGenerations() {
        return numberOfFileGenerations;
    }

    public ReadChannelOptions readChannelOptions() {
        return readChannelOptions;
    }

    public WriteChannelOptions writeChannelOptions() {
        return writeChannelOptions;
    }
}
