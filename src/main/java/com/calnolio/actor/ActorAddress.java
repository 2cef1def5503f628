package com.calnolio.actor;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Address of an actor. The address is built from a path and, for remote actors, the alias of the remote stage.
 */
@EnhancedBySuperJava
public final class ActorAddress extends FacelessBeamableValue {
	/**
	 * 0x30b is 779 and 0xd20 is 3360, the vendor and class ids that _ScottysAgent switches on.
	 * Both must stay in step.
	 */
	public static final BeamInfo<ActorAddress> BEAM_INFO = BeamInfo.of(ActorAddress.class, 0x30b, 0xd20);

	//value used to identify local stage is target
	public static final String LOCAL_STAGE_ALIAS = "";

	private final String path;
	@NoSuperJava
	private final String remoteStageAlias;


	/**
	 * Creates new actor address.
	 *
	 * @param path Path of the actor.
	 * @return Address of the actor.
	 * @deprecated Use `of(String)` instead.
	 */
	@Deprecated(forRemoval = true)
	public static ActorAddress of(final int @NotNull ... path) {
		// Joins the segments with '/', so (1, 2, 3) becomes "1/2/3". No segments give an empty
		// path.
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < path.length; i++) {
			if (i > 0) {
				out.append('/');
			}

			out.append(path[i]);
		}


		return new ActorAddress(out.toString(), LOCAL_STAGE_ALIAS);
	}

	/**
	 * Creates a local actor address. The address is built from the parts of the path.
	 * @param path Multiple path segments
	 * @return The path address.
	 */
	public static ActorAddress of(final String @NotNull ... path) {
		// ("stage", "log") becomes "stage/log". The result is always a local address.
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < path.length; i++) {
			if (i > 0) {
				out.append('/');
			}

			out.append(path[i]);
		}


		return new ActorAddress(out.toString(), LOCAL_STAGE_ALIAS);
	}

	/**
	 * Creates new actor address.
	 *
	 * @param path Path of the actor.
	 * @param remoteStageAlias For remote addresses the stage alias this address indicates.
	 */
	@EnhancedBySuperJava
	private ActorAddress(final @NotNull String path, final @NotNull String remoteStageAlias) {
		this.path = path;
		this.remoteStageAlias = remoteStageAlias;
		// Runs only after both fields are assigned, so validation sees the finished value.
		BEAM_INFO.validate(this);
	}

	/**
	 * Creates a child actor address based of the actor's address.
	 *
	 * @param parts Collection of string parts that add to the parent actor's path.
	 * @return A child actor address.
	 */
	public ActorAddress actorAddressOf(String... parts) {
		// Keeps this address's stage alias and adds each part behind a '/'. Path "a" with parts
		// ("b", "c") gives "a/b/c", and no parts give a copy of this path.
		final StringBuilder out = new StringBuilder(path);
		for (String part : parts) {
			out.append('/').append(part);
		}

		return new ActorAddress(out.toString(), remoteStageAlias);
	}

	@Override
	public String toString() {
		// An alias "s1" with path "a/b" prints "s1:a/b". A local address prints the path alone.
		return (remoteStageAlias.equals(LOCAL_STAGE_ALIAS) ? "" : remoteStageAlias + ":") + path;
	}

	/**
	 * @return Path ID of the actor.
	 */
	public String path() {
		return path;
	}

	/**
	 * Creates a sub-address based on this address.
	 *
	 * @param suffix Suffix to attach to this address.
	 * @return Sub address
	 * @deprecated Use `actorAddressOf(String...)` instead.
	 */
	@Deprecated(forRemoval = true)
	public String pathOf(final String suffix) {
		return path + "/" + suffix;
	}


	/**
	 * Creates a sub-address based on this address.
	 *
	 * @param suffix Suffix to attach to this address.
	 * @return Sub address
	 * @see #pathOf(String)
	 */
	@Deprecated(forRemoval = true)
	public String pathOf(final int suffix) {
		return pathOf(Integer.toString(suffix));
	}


	/**
	 * Returns the alias of the stage, this address indicates.
	 * @return Remote stage alias. Will return {@link #LOCAL_STAGE_ALIAS}, if local address.
	 */
	public String remoteStageAlias() {
		return remoteStageAlias;
	}


	/**
	 * Indicates, whether the stage this address indicates is the local one, or if the actor lives on a remote stage.
	 * @return True, if this address is an intra-system address. False, if inter system address.
	 */
	public boolean isLocalStageAddress() {
		return remoteStageAlias.equals(LOCAL_STAGE_ALIAS);
	}

	/**
	 * Transforms this address to a remote address for the stage the aliases indicates.
	 * @param remoteStageAlias Remote stage alias to be used for the routing.
	 * @return New address instance.
	 */
	public ActorAddress withRemoteStageAlias(final @NotNull String remoteStageAlias) {
		return new ActorAddress(path, remoteStageAlias);
	}

	// equality only considers the path
	@Override
	@GeneratedBySuperJava
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Equality and hashCode look only at the path, so a local and a remote address with the
		// same path are equal. Keep both methods in step.
		if (o != null && getClass() == o.getClass()) {
			ActorAddress address = (ActorAddress) o;
			return Objects.equals(path, address.path);
		}
		return false;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(path);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected ActorAddress(BeamableObjectReader reader) throws IOException {
		super(reader);
		ValueReader valueReader = reader.position("path");
		// Fields are read in the order $write writes them: path first, then alias.
		path = valueReader.readString();
		remoteStageAlias = valueReader.readString();
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(ActorAddress address, ValueWriter writer) throws IOException {
		writer.writeString(address.path).writeString(address.remoteStageAlias);
	}

}
