/*
 * Offers a reduced set of options over a directory-based objectbase actor configuration builder.
 * Each setter forwards to the wrapped builder and returns this wrapper for chaining, and done
 * returns whatever the wrapped builder builds. The wrapper keeps no state of its own, so call
 * order and its effects are those of the wrapped builder.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time.LocalTime;
import com.calnolio.objectbase.DatabaseReadChannel;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class SimpleCryptoObjectbaseActorConfigurationBuilder {
    private final DirectoryBasedObjectbaseActorConfigurationBuilder builder;

    SimpleCryptoObjectbaseActorConfigurationBuilder(DirectoryBasedObjectbaseActorConfigurationBuilder builder) {
        this.builder = builder;
    }

    public SimpleCryptoObjectbaseActorConfigurationBuilder withActorAddress(@NotNull ActorAddress actorAddress) {
        builder.withActorAddress(actorAddress);
        return this;
    }

    public SimpleCryptoObjectbaseActorConfigurationBuilder numberOfFileGenerations(int numberOfFileGenerations) {
        builder.numberOfFileGenerations(numberOfFileGenerations);
        return this;
    }

    public SimpleCryptoObjectbaseActorConfigurationBuilder ignoreCorruptDatabaseFile(@NotNull DatabaseReadChannel.CorruptCommitEventListener corruptCommitEventListener) {
        builder.ignoreCorruptDatabaseFile(corruptCommitEventListener);
        return this;
    }

    /**
     * Shorthand that ignores corrupt database files, using a listener that does nothing with each
     * reported event.
     */
    public SimpleCryptoObjectbaseActorConfigurationBuilder ignoreCorruptDatabaseFile() {
        return ignoreCorruptDatabaseFile((parameter) -> {});
    }

    public SimpleCryptoObjectbaseActorConfigurationBuilder withFixedBackupTime(@NotNull LocalTime onceADayAt) {
        builder.withFixedBackupTime(onceADayAt);
        return this;
    }


    public ObjectbaseActorConfiguration done() {

        return builder.done();
    }
}
