package com.calnolio.actor.async;

import com.calnolio.actor._stageintegration.Tracer;
import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.TransientFinalValueGenerator;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A Failure indicates that a method couldn't return regularly.
 */
@EnhancedBySuperJava
public final class Failure extends FacelessBeamableValue {
  /**
   * Basic reasons to report failures.
   */
  @EnhancedBySuperJava
  public enum BasicReason implements BeamableEnum, Reason {

    /**
     * A resource has not been found.
     */
    NOT_FOUND(404),
    /**
     * The request has been malformed.
     */
    BAD_REQUEST(400),
    /**
     * Indicates that a conflict occured.
     */
    CONFLICT(409),
    /**
     * Indicates that an operation has timed out.
     */
    TIMEOUT(408),
    /**
     * Indicates a shutdown.
     */
    SHUTDOWN(410),
    /**
     * Indicates, that an operation has been aborted.
     */
    ABORTED(600),
    /**
     * Indicates that the run context has terminated.
     */
    RUN_CONTEXT_TERMINATED(410),
    /**
     * Indicates that the connection was lost.
     */
    CONNECTION_LOST(503);

    public static final BeamInfo<BasicReason> BEAM_INFO = BeamInfo.ofEnum(BasicReason.class, 779, 3402);

    /**
     * SHUTDOWN and RUN_CONTEXT_TERMINATED share 410, so the status code alone does not tell them
     * apart; ABORTED uses 600, outside the standard HTTP classes.
     */
    private final int statusCode;

    BasicReason(final int statusCode) {
      this.statusCode = statusCode;
    }

    @Override
    public int httpStatusCode() {
      return statusCode;
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
      return BEAM_INFO.beamId();
    }
  }

  public static final BeamInfo<Failure> BEAM_INFO = BeamInfo.of(Failure.class, 779, 3356);

  @NotNull
  private final Reason reason;

  @NotNull
  private final String message;

  /**
   * Transient: $write never writes it, and both constructors fill it by calling captureBacktrace.
   */
  @NotNull
  private final transient Backtrace backtrace;

  /**
   * Creates a Failure with an {@link ErrorReason} for the given error log id.
   */
  public static Failure error(@NotNull final Uuid errorLogUuid) {
    // The message repeats ErrorReason.toString, e.g. "Error (" then the uuid then ")".
    String message = String.format("Error (%s)", errorLogUuid);
    return new Failure(new ErrorReason(errorLogUuid), message);
  }

  /**
   * Creates a bad request Reason for the given message
   *
   * @see BasicReason#BAD_REQUEST
   */
  public static Failure badRequest(final String message) {
    return new Failure(BasicReason.BAD_REQUEST, message);
  }

  /**
   * Creates a not found Reason for the given message
   *
   * @see BasicReason#NOT_FOUND
   */
  public static Failure notFound(final String message) {
    return new Failure(BasicReason.NOT_FOUND, message);
  }

  /**
   * Creates a conflict Reason for the given message
   *
   * @see BasicReason#CONFLICT
   */
  public static Failure conflict(final String message) {
    return new Failure(BasicReason.CONFLICT, message);
  }

  /**
   * Creates a timeout Reason for a general timeout message
   *
   * @see BasicReason#TIMEOUT
   */
  public static Failure timeout() {
    return new Failure(BasicReason.TIMEOUT, "Timeout");
  }

  /**
   * Creates a timeout Reason for the given message
   *
   * @see BasicReason#TIMEOUT
   */
  public static Failure timeout(final String message) {
    return new Failure(BasicReason.TIMEOUT, message);
  }

  /**
   * Creates a <code>Failure</code> for given {@code reason} and {@code message}
   */
  public static Failure ofReason(@NotNull final Reason reason, @NotNull final String message) {
    return new Failure(reason, message);
  }

  @EnhancedBySuperJava
  private Failure(@NotNull final Reason reason, @NotNull final String message) {
    // Captured first, so the backtrace records where this Failure was created, not where it is
    // later failed or consumed.
    this.backtrace = captureBacktrace();
    this.reason = reason;
    this.message = message;
    // Validation runs only after all fields are set.
    BEAM_INFO.validate(this);
  }

  /**
   * @return the reason of this failure
   */
  public Reason reason() {
    return reason;
  }

  /**
   * @return the message of this failure
   */
  public String message() {
    return message;
  }

  /**
   * @return the backtrace of this failure
   */
  @NotNull
  public Backtrace backtrace() {
    return backtrace;
  }

  /**
   * The annotation value must name the transient field this method fills; renaming either one
   * breaks the link.
   */
  @TransientFinalValueGenerator("backtrace")
  private Backtrace captureBacktrace() {
    return Tracer.backtrace();
  }

  @Override
  @GeneratedBySuperJava
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    final Failure that = (Failure) other;
    // The backtrace is left out of equals and hashCode, so failures with the same reason and
    // message are equal wherever they were created.
    return Objects.equals(reason, that.reason) && Objects.equals(message, that.message);
  }

  @Override
  @GeneratedBySuperJava
  public int hashCode() {
    return Objects.hash(reason, message);
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  /**
   * Reads a Failure from the given reader; the backtrace is captured anew.
   */
  @GeneratedBySuperJava
  protected Failure(BeamableObjectReader reader) throws IOException {
    super(reader);
    // Reason and message are read from one position reader in the order $write writes them.
    ValueReader valueReader = reader.position("reason");
    reason = (Reason) valueReader.readBeamable(Reason.class);
    message = valueReader.readString();
    // A read Failure holds the backtrace of the reading side, not that of the side that created
    // it.
    backtrace = captureBacktrace();
    reader.validate(this, BEAM_INFO);
  }

  /**
   * Writes the reason and message of the given Failure to the given writer.
   */
  @GeneratedBySuperJava
  protected static void $write(Failure failure, ValueWriter writer) throws IOException {
    // Reason must come before message, matching the reading constructor.
    writer.writeBeamable(failure.reason).writeString(failure.message);
  }

}
