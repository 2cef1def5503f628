/*
 * Failure reason that points to an error log entry by its Uuid and always maps to HTTP status 500.
 * The reading constructor restores only errorLogUuid, and $write writes only that field. Both must
 * change together.
 */
package com.calnolio.actor.async;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

/**
 * Reason for failures caused by errors. The field {@link #errorLogUuid} identifies the error log entry.
 */
@EnhancedBySuperJava
public final class ErrorReason extends FacelessBeamableValue implements Reason {

  public static final BeamInfo<ErrorReason> BEAM_INFO = BeamInfo.of(ErrorReason.class, 779, 4522);

  private final Uuid errorLogUuid;

  @EnhancedBySuperJava
  public ErrorReason(Uuid errorLogUuid) {
    this.errorLogUuid = errorLogUuid;
    // Validation runs last, so it sees the field already set.
    BEAM_INFO.validate(this);
  }

  @Override
  public int httpStatusCode() {
    // The status is fixed for every instance, unlike BasicReason, where each constant carries its
    // own code.
    return 500;
  }

  /**
   * @return the Uuid of the error log entry this reason refers to
   */
  public Uuid errorLogUuid() {
    return errorLogUuid;
  }

  @Override
  public String toString() {
    return "Error (" + errorLogUuid + ")";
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
    final ErrorReason that = (ErrorReason) other;
    // Equality rests on the Uuid alone, and Objects.equals treats two null Uuids as equal.
    return Objects.equals(errorLogUuid, that.errorLogUuid);
  }

  @Override
  @GeneratedBySuperJava
  public int hashCode() {
    return Objects.hash(errorLogUuid);
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  /**
   * Reads an ErrorReason from the given reader.
   */
  @GeneratedBySuperJava
  protected ErrorReason(BeamableObjectReader reader) throws IOException {
    super(reader);
    // The Uuid is read from the position named "errorLogUuid" before validation, which needs the
    // field assigned.
    errorLogUuid = (Uuid) reader.position("errorLogUuid").readBeamable(Uuid.class);
    reader.validate(this, BEAM_INFO);
  }

  /**
   * Writes the given ErrorReason to the given writer.
   */
  @GeneratedBySuperJava
  protected static void $write(ErrorReason reason, ValueWriter writer) throws IOException {
    // The Uuid is the whole payload, matching what the reading constructor reads back.
    writer.writeBeamable(reason.errorLogUuid);
  }
}
