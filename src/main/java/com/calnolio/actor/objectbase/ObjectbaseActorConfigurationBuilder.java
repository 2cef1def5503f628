/*
 * Builds the configuration for a transient objectbase actor: no directory, no channel options,
 * zero file generations and no backup strategy. Only the actor name is required, and the address
 * is optional. The inherited defaults leave the actor writable, with no pre-loaded objectbase and
 * no snapshot tunnel.
 */
package com.calnolio.actor.objectbase;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.backup.BackupStrategy;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.Open;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.ReadChannelOptions;
import com.calnolio.objectbase.WriteChannelOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Open
@EnhancedBySuperJava
public class ObjectbaseActorConfigurationBuilder {

	private final String actorName;

	/**
	 * Null until withActorAddress is called; resolveActorAddress then falls back to the name.
	 */
	@Nullable
	private ActorAddress actorAddress;

	ObjectbaseActorConfigurationBuilder(@NotNull String actorName) {
		this.actorName = actorName;
	}

	/**
	 * Optional. Defaults to the actor name as a single element actor address.
	 * @param actorAddress the actor address to use
	 * @return this builder for chaining
	 */
	public ObjectbaseActorConfigurationBuilder withActorAddress(@NotNull ActorAddress actorAddress) {
		this.actorAddress = actorAddress;
		return this;
	}

	public ObjectbaseActorConfiguration done() {
		// The returned configuration keeps a reference to this builder and reads the name and
		// address on every call. Calling withActorAddress after done() therefore changes the
		// address an already-built configuration reports.
		return new ObjectbaseActorConfiguration() {
			@Override
			@NotNull
			public String actorName() {
				return ObjectbaseActorConfigurationBuilder.this.getActorName();
			}

			@Override
			public @NotNull ActorAddress actorAddress() {
				return resolveActorAddress();
			}

			@Override
			@Nullable
			public DirectoryPath objectBaseDirectory() {
				return null;
			}

			@Override
			@Nullable
			public ReadChannelOptions readChannelOptions() {
				return null;
			}

			@Override
			@Nullable
			public WriteChannelOptions writeChannelOptions() {
				return null;
			}

			@Override
			public int numberOfFileGenerations() {
				return 0;
			}

			@Override
			@Nullable
			public BackupStrategy backupStrategy() {
				return null;
			}
		};
	}

	final String getActorName() {
		return actorName;
	}

	final ActorAddress resolveActorAddress() {
		// For example, a builder created with the name "orders" and no address yields
		// ActorAddress.of("orders").
		return actorAddress != null ? actorAddress : ActorAddress.of(actorName);
	}

}
