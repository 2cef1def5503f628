/*
 * Avatar holds a string id and a map from typed Property keys to deeply immutable beamable values,
 * and it is serialized through the beam framework. Properties are built with property(), which
 * takes the vendor and class ids from a BeamInfo and pairs them with a name. Avatars come from
 * of() with an empty map or from AvatarBuilder.build(). Changes go through createCopyBuilder(),
 * because the fields are final. The reader constructors and $write methods must handle fields in
 * the same order that _ScottysAgent registers them.
 */
package com.calnolio.actor;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * An avatar describes the context of an actor: an id together with deeply immutable data objects attached as
 * properties. Properties are identified by the beam id of their type and a name.
 *
 * An actor can set its current avatar at run time, see {@link Actor#setAvatar(Avatar)}.
 */
@EnhancedBySuperJava
public final class Avatar extends FacelessBeamableValue {
	public static final BeamInfo<Avatar> BEAM_INFO = BeamInfo.of(Avatar.class, 0x30b, 0x1080);

	/**
	 * Typed key of a data object attached to an avatar.
	 * @param <T> Type of the attached data object.
	 */
	@EnhancedBySuperJava
	public static final class Property<T extends DeeplyImmutableBeamable> extends FacelessBeamableValue {
		/**
		 * The raw Property type is needed here because a class literal cannot carry the type
		 * parameter.
		 */
		public static final BeamInfo<Property> BEAM_INFO = BeamInfo.of(Property.class, 0x30b, 0x152d);
		private final int vendorId;
		private final int classId;
		@NotNull
		private final String name;

		@EnhancedBySuperJava
		private Property(@NotNull final BeamInfo<T> beamInfo, @NotNull final String name) {
			// Only the beam id of the BeamInfo is kept, so the type parameter T takes no part in
			// equality. property(X.BEAM_INFO, "owner") built twice gives two keys that are equal
			// and find the same map entry.
			this.vendorId = beamInfo.beamId().vendorId;
			this.classId = beamInfo.beamId().classId;
			this.name = name;
			// The check runs after all fields are assigned, so it sees the finished key.
			BEAM_INFO.validate(this);
		}

		@Override
		@GeneratedBySuperJava
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o != null && getClass() == o.getClass()) {
				Property property = (Property) o;
				// Equality needs all three fields to match: two keys with the same name but a
				// different class id are different properties.
				return vendorId == property.vendorId && classId == property.classId && Objects.equals(name, property.name);
			}
			return false;
		}

		@Override
		@GeneratedBySuperJava
		public int hashCode() {
			return Objects.hash(vendorId, classId, name);
		}

		@GeneratedBySuperJava
		public BeamId beamId() {
			return BEAM_INFO.beamId();
		}

		@GeneratedBySuperJava
		protected Property(BeamableObjectReader reader, GenericReader[] readers) throws IOException {
			super(reader);
			// Reading starts at vendorId and then reads classId and name in that order, matching
			// the write order in $write below.
			ValueReader valueReader = reader.position("vendorId");
			vendorId = valueReader.readInt();
			classId = valueReader.readInt();
			name = valueReader.readString();
			reader.validate(this, BEAM_INFO);
		}

		@GeneratedBySuperJava
		protected static void $write(Property property, ValueWriter writer, GenericWriter[] writers) throws IOException {
			writer.writeInt(property.vendorId).writeInt(property.classId).writeString(property.name);
		}
	}

	private final String avatarId;
	/**
	 * The map is declared with a wildcard key, so get() must cast each value back to the type the
	 * key promises.
	 */
	private final IMap<Property<?>, DeeplyImmutableBeamable> properties;

	/**
	 * This constructor is package-private, so callers outside the package go through of() or
	 * AvatarBuilder.
	 */
	@EnhancedBySuperJava
	Avatar(@NotNull final String avatarId, @NotNull final IMap<Property<?>, DeeplyImmutableBeamable> properties) {
		this.avatarId = avatarId;
		this.properties = properties;
		BEAM_INFO.validate(this);
	}

	@Contract(value = "_ -> new", pure = true)
	public static @NotNull Avatar of(@NotNull final String id) {
		return new Avatar(id, IMap.of());
	}

	/**
	 * Quick builder for an avatar.
	 * @param id Avatar's id.
	 * @return Avatar builder.
	 */
	@Contract(value = "_ -> new", pure = true)
	public static @NotNull AvatarBuilder builder(@NotNull final String id) {
		return new AvatarBuilder(id);
	}

	/**
	 * The BeamInfo ties the key to its value type: set and get on the builder and avatar accept
	 * only values of that T.
	 */
	@Contract(value = "_, _ -> new", pure = true)
	public static <T extends DeeplyImmutableBeamable> @NotNull Property<T> property(@NotNull final BeamInfo<T> beamInfo, @NotNull final String name) {
		return new Property<>(beamInfo, name);
	}

	public String avatarId() {
		return avatarId;
	}

	/**
	 * Lookup goes through Property.equals and hashCode, so any equal key works here, not only the
	 * same instance.
	 */
	public boolean has(@NotNull Property<?> property) {
		return properties.containsKey(property);
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public <T extends DeeplyImmutableBeamable> T get(@NotNull Property<T> property) {
		// The cast is unchecked; it holds because values reach the map only through
		// AvatarBuilder.set, which requires a matching T.
		return (T) properties.get(property);
	}

	/**
	 * The builder is seeded with this avatar's id and properties. set followed by build gives a
	 * new avatar and leaves this one unchanged.
	 */
	public AvatarBuilder createCopyBuilder() {
		return new AvatarBuilder(avatarId, properties);
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null && getClass() == o.getClass()) {
			Avatar avatar = (Avatar) o;
			// Two avatars are equal only when both the id and the full property map match.
			return Objects.equals(avatarId, avatar.avatarId) && Objects.equals(properties, avatar.properties);
		}
		return false;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(avatarId, properties);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected Avatar(BeamableObjectReader reader) throws IOException {
		super(reader);
		ValueReader valueReader = reader.position("avatarId");
		avatarId = valueReader.readString();
		// Keys are read as Property beamables with an any-type reader for their type parameter,
		// and values are read as DeeplyImmutableBeamable.
		properties = (IMap) valueReader.readBeamable(IMap.class,
				new GenericReader[]{keyReader -> (Property) keyReader.readBeamable(Property.class,
						new GenericReader[]{ValueReader::readAny}),
						itemReader -> (DeeplyImmutableBeamable) itemReader.readBeamable(DeeplyImmutableBeamable.class)});
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(Avatar avatar, ValueWriter writer) throws IOException {
		// Writes avatarId and then the map, in the same order the reader constructor reads them.
		writer.writeString(avatar.avatarId)
				.writeBeamable(avatar.properties,
						new GenericWriter[]{(keyWriter, key) -> writePropertyKey(keyWriter, (Property) key),
								(itemWriter, item) -> itemWriter.writeBeamable((Beamable) item)});
	}

	@GeneratedBySuperJava
	private static void writePropertyKey(ValueWriter writer, Property property) throws IOException {
		// writeAny mirrors readAny on the read side, which covers the Property type parameter.
		writer.writeBeamable(property, new GenericWriter[]{ValueWriter::writeAny});
	}

}
