/*
 * A narrower builder handed out once read or write channel options are given directly. Each setter
 * forwards to the wrapped directory builder and returns itself, and done builds from that same
 * builder. Because all state lives in the directory builder, settings made before and after the
 * switch end up in one configuration.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time.LocalTime;
import com.calnolio.objectbase.ReadChannelOptions;
import com.calnolio.objectbase.WriteChannelOptions;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class ChannelBasedObjectbaseActorConfigurationBuilder {
    private final DirectoryBasedObjectbaseActorConfigurationBuilder directoryBuilder;

    ChannelBasedObjectbaseActorConfigurationBuilder(final DirectoryBasedObjectbaseActorConfigurationBuilder directoryBuilder) {
        this.directoryBuilder = directoryBuilder;
    }

    public ChannelBasedObjectbaseActorConfigurationBuilder withActorAddress(@NotNull ActorAddress actorAddress) {
        directoryBuilder.withActorAddress(actorAddress);
        return this;
    }

    /**
     * The directory builder still checks the value, so anything below 2 throws
     * IllegalArgumentException.
     */
    public ChannelBasedObjectbaseActorConfigurationBuilder numberOfFileGenerations(final int fileGenerations) {
        directoryBuilder.numberOfFileGenerations(fileGenerations);
        return this;
    }

    public ChannelBasedObjectbaseActorConfigurationBuilder withReadChannelOptions(@NotNull ReadChannelOptions readChannelOptions) {
        // Replaces any read options already stored, including ones created by
        // ignoreCorruptDatabaseFile or withCryptoFactory, instead of merging with them.
        directoryBuilder.setReadChannelOptions(readChannelOptions);
        return this;
    }

    public ChannelBasedObjectbaseActorConfigurationBuilder withWriteChannelOptions(@NotNull WriteChannelOptions writeChannelOptions) {
        directoryBuilder.setWriteChannelOptions(writeChannelOptions);
        return this;
    }

    public ChannelBasedObjectbaseActorConfigurationBuilder withFixedBackupTime(@NotNull final LocalTime fixedTime) {
        directoryBuilder.withFixedBackupTime(fixedTime);
        return this;
    }

    public ObjectbaseActorConfiguration done() {
        return directoryBuilder.done();
    }
}
