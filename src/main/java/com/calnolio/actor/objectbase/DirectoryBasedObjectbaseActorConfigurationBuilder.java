/*
 * Collects the settings for an objectbase actor kept in a directory and turns them into an
 * ObjectbaseActorConfiguration through done. Setters change this builder and return it.
 * readChannelOptions and writeChannelOptions switch to a channel-based builder, and
 * withCryptoFactory to a crypto builder, and both keep a reference to this builder. The
 * configuration from done reads the builder's fields each time an accessor is called, so later
 * changes to the builder show through it.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.backup.BackupStrategy;
import com.calnolio.actor.objectbase.backup.FixedTimesBackupStrategy;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time.LocalTime;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.DatabaseReadChannel;
import com.calnolio.objectbase.ReadChannelOptions;
import com.calnolio.objectbase.WriteChannelOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class DirectoryBasedObjectbaseActorConfigurationBuilder extends ObjectbaseActorConfigurationBuilder {

    private final DirectoryPath directory;
    /**
     * Stays null unless snapshotTunnel is called, which is why the configuration marks it as
     * nullable.
     */
    private RParticleTunnel snapshotTunnel;
    /**
     * Read and write options stay null until set directly or created on demand, so the
     * configuration may return null for them.
     */
    private ReadChannelOptions readOptions;
    private WriteChannelOptions writeOptions;
    private int fileGenerations;
    /**
     * Stays null until the first fixed backup time is added, which lets backupStrategy tell
     * whether to use its defaults.
     */
    private IListBuilder<LocalTime> fixedBackupTimes;

    DirectoryBasedObjectbaseActorConfigurationBuilder(@NotNull final String actorName,
                                                      @NotNull final DirectoryPath directory) {
        super(actorName);
        this.directory = directory;
        // The default of 2 is also the lowest value numberOfFileGenerations accepts.
        this.fileGenerations = 2;
    }

    @Override
    public DirectoryBasedObjectbaseActorConfigurationBuilder withActorAddress(@NotNull ActorAddress actorAddress) {
        super.withActorAddress(actorAddress);
        return this;
    }


    public DirectoryBasedObjectbaseActorConfigurationBuilder snapshotTunnel(@NotNull final RParticleTunnel tunnel) {
        this.snapshotTunnel = tunnel;
        return this;
    }

    public DirectoryBasedObjectbaseActorConfigurationBuilder numberOfFileGenerations(final int fileGenerations) {
        if (fileGenerations < 2) {
            throw new IllegalArgumentException("The number of file generations for an objectbase actor must not be lower than 2.");
        }
        this.fileGenerations = fileGenerations;
        return this;
    }

    public DirectoryBasedObjectbaseActorConfigurationBuilder withFixedBackupTime(@NotNull final LocalTime fixedTime) {
        // Created lazily so that a builder with no fixed times keeps the field null.
        if (this.fixedBackupTimes == null) {
            this.fixedBackupTimes = IListBuilder.of();
        }
        this.fixedBackupTimes.inject(fixedTime);
        return this;
    }

    public DirectoryBasedObjectbaseActorConfigurationBuilder ignoreCorruptDatabaseFile(@NotNull final DatabaseReadChannel.CorruptCommitEventListener corruptCommitEventListener) {
        // Creates read options first when none exist, then applies the setting to the stored
        // options object.
        ensureReadOptions().dontFailOnCorruptCommits(corruptCommitEventListener);
        return this;
    }

    public DirectoryBasedObjectbaseActorConfigurationBuilder ignoreCorruptDatabaseFile() {
        // The listener does nothing, so corrupt commits are skipped without any report.
        return ignoreCorruptDatabaseFile(corruptCommitEvent -> {});
    }

    public SimpleCryptoObjectbaseActorConfigurationBuilder withCryptoFactory(@NotNull CryptoFactory cryptoFactory) {
        // The lookup ignores the crypto id and always yields the given factory, so every file is
        // read with it; the same factory is also used for writing.
        ensureReadOptions().objectbaseFileCryptoFactoryLookup(cryptoId -> cryptoFactory);
        ensureWriteOptions().objectbaseFileCryptoFactory(cryptoFactory);
        return new SimpleCryptoObjectbaseActorConfigurationBuilder(this);
    }

    public ChannelBasedObjectbaseActorConfigurationBuilder readChannelOptions(@NotNull ReadChannelOptions readChannelOptions) {
        // The returned builder shares this one, so calls on it still change these fields.
        this.readOptions = readChannelOptions;
        return new ChannelBasedObjectbaseActorConfigurationBuilder(this);
    }

    public ChannelBasedObjectbaseActorConfigurationBuilder writeChannelOptions(@NotNull WriteChannelOptions writeChannelOptions) {
        this.writeOptions = writeChannelOptions;
        return new ChannelBasedObjectbaseActorConfigurationBuilder(this);
    }

    @Override
    public ObjectbaseActorConfiguration done() {
        return new ObjectbaseActorConfiguration() {

            @Override
            public @NotNull
            String actorName() {
                return getActorName();
            }

            @Override
            public @NotNull ActorAddress actorAddress() {
                return resolveActorAddress();
            }

            @Override
            public DirectoryPath objectBaseDirectory() {
                return directory;
            }

            @Override
            public @Nullable
            RParticleTunnel snapshotTunnel() {
                return snapshotTunnel;
            }

            @Override
            public ReadChannelOptions readChannelOptions() {
                return readOptions;
            }

            @Override
            public WriteChannelOptions writeChannelOptions() {
                return writeOptions;
            }

            @Override
            public int numberOfFileGenerations() {
                return fileGenerations;
            }

            @Override
            public BackupStrategy backupStrategy() {
                final IList<LocalTime> fixedBackupTimes;
                // With no fixed times added, backups default to 00:00 and 12:00.
                if (DirectoryBasedObjectbaseActorConfigurationBuilder.this.fixedBackupTimes == null) {
                    fixedBackupTimes = IList.of(LocalTime.of(0, 0, 0), LocalTime.of(12, 0, 0));
                } else {
                    // Builds from the list builder on each call, so times added after done appear
                    // in strategies created later.
                    fixedBackupTimes = DirectoryBasedObjectbaseActorConfigurationBuilder.this.fixedBackupTimes.build();
                }
                // Uses this configuration's own accessors, so the strategy gets the current
                // generation count and write options.
                return new FixedTimesBackupStrategy(fixedBackupTimes, numberOfFileGenerations(), writeChannelOptions());
            }
        };
    }

    ReadChannelOptions getReadChannelOptions() {
        return this.readOptions;
    }

    /**
     * Plain setters for the channel-based builder; unlike readChannelOptions and
     * writeChannelOptions they create no new builder.
     */
    void setReadChannelOptions(ReadChannelOptions readChannelOptions) {
        this.readOptions = readChannelOptions;
    }

    void setWriteChannelOptions(WriteChannelOptions writeChannelOptions) {
        this.writeOptions = writeChannelOptions;
    }

    /**
     * Creates default options only when none are stored, so options passed earlier are kept and
     * extended.
     */
    private ReadChannelOptions ensureReadOptions() {
        if (this.readOptions == null) {
            this.readOptions = ReadChannelOptions.of();
        }
        return this.readOptions;
    }

    private WriteChannelOptions ensureWriteOptions() {
        if (this.writeOptions == null) {
            this.writeOptions = WriteChannelOptions.of();
        }
        return this.writeOptions;
    }
}
