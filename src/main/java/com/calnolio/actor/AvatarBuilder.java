package com.calnolio.actor;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class AvatarBuilder {
	@NotNull
	private final String avatarId;	
	@NotNull
	private final IMapBuilder<Avatar.Property<?>, DeeplyImmutableBeamable> properties = IMapBuilder.of();
	
	AvatarBuilder(@NotNull final String avatarId) {
		this.avatarId = avatarId;
	}

	AvatarBuilder(@NotNull final String avatarId, @NotNull IMap<Avatar.Property<?>, DeeplyImmutableBeamable> properties) {
		this.avatarId = avatarId;
		// Seeds the builder with the existing entries, so a later set on the same property
		// replaces the copied value.
		this.properties.injectAll(properties);
	}


	/**
	 * Adds or replaces a data object in the avatar.
	 * @param property Property type
	 * @param artifact Attached data instance.
	 * @param <T> Data instance type.
	 * @return This data builder instance.
	 */
	@Contract("_, _ -> this")
	@SuppressWarnings("unused")
	public <T extends DeeplyImmutableBeamable> @NotNull AvatarBuilder set(@NotNull final Avatar.Property<T> property, @NotNull T artifact) {
		// A property set twice keeps the last artifact.
		properties.force(property, artifact);
		return this;
	}

	/**
	 * Builds the avatar.
	 * @return Avatar instance.
	 */
	@Contract(value = "-> new", pure = true)
	public @NotNull Avatar build() {
		return new Avatar(this.avatarId, properties.build());
	}
}
