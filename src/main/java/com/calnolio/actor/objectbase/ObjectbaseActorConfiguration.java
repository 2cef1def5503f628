/*
 * Describes how an objectbase actor is set up: its name and address, its objectbase source (a
 * directory, a pre-loaded Objectbase, or neither), snapshot tunnel, channel options, file
 * generations, backup strategy and read-only flag. Instances come from the three static factories,
 * each of which returns a builder. The package-private constructor keeps subclasses inside this
 * package. Optional settings default to null or false here, and createOptions turns the generation
 * and channel settings into ObjectbaseOptions.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.backup.BackupStrategy;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.Objectbase;
import com.calnolio.objectbase.ObjectbaseOptions;
import com.calnolio.objectbase.ReadChannelOptions;
import com.calnolio.objectbase.WriteChannelOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration object for the {@link ObjectbaseActor}
 */
@EnhancedBySuperJava
public abstract class ObjectbaseActorConfiguration {

	public static ObjectbaseActorConfigurationBuilder ofTransient(@NotNull String actorName) {
		return new ObjectbaseActorConfigurationBuilder(actorName);
	}

	public static DirectoryBasedObjectbaseActorConfigurationBuilder ofFileBased(@NotNull String actorName, @NotNull DirectoryPath objectbaseDirectory) {
		return new DirectoryBasedObjectbaseActorConfigurationBuilder(actorName, objectbaseDirectory);
	}

	public static PreLoadedObjectbaseActorConfigurationBuilder ofPreLoaded(@NotNull String actorName, @NotNull Objectbase objectbase) {
		return new PreLoadedObjectbaseActorConfigurationBuilder(actorName, objectbase);
	}

	ObjectbaseActorConfiguration() {
	}

	@NotNull
	public abstract String actorName();

	@NotNull
	public abstract ActorAddress actorAddress();

	@Nullable
	public Objectbase objectBase() {
		return null;
	}

	@Nullable
	public abstract DirectoryPath objectBaseDirectory();

	@Nullable
	public RParticleTunnel snapshotTunnel() {
		return null;
	}

	@Nullable
	public abstract ReadChannelOptions readChannelOptions();

	@Nullable
	public abstract WriteChannelOptions writeChannelOptions();

	public abstract int numberOfFileGenerations();

	@Nullable
	public BackupStrategy backupStrategy() {
		return null;
	}

	/**
	 * ObjectbaseActor reads this flag to choose read or write transactions for its start and stop
	 * hooks. It is false unless a subclass overrides it.
	 */
	public boolean isReadOnly() {
		return false;
	}

	public ObjectbaseOptions createOptions() {
		// The generation count is always passed on, even the 0 that a transient configuration
		// returns. Channel options are set only when non-null; otherwise whatever
		// ObjectbaseOptions.of() starts with stays in place.
		ObjectbaseOptions options = ObjectbaseOptions.of()
				.numberOfFileGenerations(numberOfFileGenerations());
		ReadChannelOptions readChannelOptions = readChannelOptions();
		if (readChannelOptions != null) {
			options.readChannelOptions(readChannelOptions);
		}
		WriteChannelOptions writeChannelOptions = writeChannelOptions();
		if (writeChannelOptions != null) {
			options.writeChannelOptions(writeChannelOptions);
		}
		return options;
	}

}
