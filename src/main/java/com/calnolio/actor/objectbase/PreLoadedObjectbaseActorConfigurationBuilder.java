/*
 * Builds an objectbase actor configuration around an objectbase instance that already exists,
 * rather than one described by a directory. The constructor stores the instance, withActorAddress
 * records the address through the inherited builder and returns this concrete type for chaining,
 * and done wraps it all in a configuration marked read-only.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.Objectbase;
import com.calnolio.objectbase.ReadChannelOptions;
import com.calnolio.objectbase.WriteChannelOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class PreLoadedObjectbaseActorConfigurationBuilder extends ObjectbaseActorConfigurationBuilder {
    private final Objectbase objectbase;

    /**
     * Package-private, so instances are only created from within this package; the objectbase is
     * kept exactly as given.
     */
    PreLoadedObjectbaseActorConfigurationBuilder(@NotNull String actorName, @NotNull Objectbase objectbase) {
        super(actorName);
        this.objectbase = objectbase;
    }

    @Override
    public PreLoadedObjectbaseActorConfigurationBuilder withActorAddress(@NotNull ActorAddress actorAddress) {
        super.withActorAddress(actorAddress);
        return this;
    }


    /**
     * Each call returns a new configuration whose name and address accessors call this builder's
     * getActorName and resolveActorAddress on every access instead of copying the values when done
     * runs.
     */
    @Override
    public ObjectbaseActorConfiguration done() {

        return new ObjectbaseActorConfiguration() {
            @Override
            public @NotNull String actorName() {
                return getActorName();
            }

            @Override
            public @NotNull ActorAddress actorAddress() {
                return resolveActorAddress();
            }

            // No directory and no read or write channel options are given here; the objectbase
            // returned further down supplies the data, and isReadOnly is fixed to true.
            @Override
            public DirectoryPath objectBaseDirectory() {
                return null;
            }

            @Override
            public ReadChannelOptions readChannelOptions() {
                return null;
            }

            @Override
            public WriteChannelOptions writeChannelOptions() {
                return null;
            }

            // Fixed at 2 for every configuration built here, whatever was set on the builder.
            @Override
            public int numberOfFileGenerations() {
                return 2;
            }

            @Override
            public @Nullable Objectbase objectBase() {
                return objectbase;
            }

            @Override
            public boolean isReadOnly() {
                return true;
            }
        };
    }

}
