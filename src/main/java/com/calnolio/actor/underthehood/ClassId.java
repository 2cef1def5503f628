/*
 * Value naming a class by vendor id, class id and namespace, serializable through the beam
 * framework. BEAM_INFO describes it, the reader constructor and $write handle the three fields in
 * the same order, and _ScottysAgent registers both. Equality and hash cover all three fields. The
 * namespace is declared @Since(1) and registered as added with DEFAULT_NAMESPACE as its default.
 */
package com.calnolio.actor.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a class by vendor id, class id and namespace.
 */
@EnhancedBySuperJava
public final class ClassId extends FacelessBeamableValue {
  /**
   * Default namespace constant.
   */
  public static final String DEFAULT_NAMESPACE = "";

  /**
   * Radix used to print the vendor id and class id.
   */
  public static final int RADIX = 36;

  /**
   * Uses DEFAULT_NAMESPACE, so of(a, b) equals of(a, b, DEFAULT_NAMESPACE).
   */
  public static ClassId of(int vendorId, int classId) {
    return new ClassId(vendorId, classId, DEFAULT_NAMESPACE);
  }

  public static ClassId of(int vendorId, int classId, @NotNull String namespace) {
    return new ClassId(vendorId, classId, namespace);
  }

  private final int vendorId;
  private final int classId;

  @Since(1)
  @NotNull private final String namespace;

  @EnhancedBySuperJava
  private ClassId(final int vendorId, final int classId, @NotNull final String namespace) {
    this.vendorId = vendorId;
    this.classId = classId;
    this.namespace = namespace;
    // Validation runs only after all three fields are assigned.
    BEAM_INFO.validate(this);
  }

  public int vendorId() {
    return vendorId;
  }

  public int classId() {
    return classId;
  }

  public String namespace() {
    return namespace;
  }

  @Override
  public String toString() {
    // The namespace and colon are omitted for the default namespace. Example: of(36, 37) prints
    // "10-11", and of(36, 37, "ns") prints "ns:10-11".
    return (namespace.equals(DEFAULT_NAMESPACE) ? "" : namespace + ":") + Integer.toString(vendorId, RADIX)
        + "-" + Integer.toString(classId, RADIX);
  }

  @Override
  @GeneratedBySuperJava
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact classes; since ClassId is final this behaves like instanceof and also rejects
    // null.
    if (o != null && getClass() == o.getClass()) {
      ClassId other = (ClassId) o;
      return vendorId == other.vendorId && classId == other.classId && Objects.equals(namespace, other.namespace);
    }
    return false;
  }

  @Override
  @GeneratedBySuperJava
  public int hashCode() {
    return Objects.hash(vendorId, classId, namespace);
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @GeneratedBySuperJava
  protected ClassId(BeamableObjectReader reader) throws IOException {
    super(reader);
    // Reads sequentially from the "vendorId" position. The order int, int, string must match
    // $write exactly, or fields receive each other's bytes.
    ValueReader valueReader = reader.position("vendorId");
    vendorId = valueReader.readInt();
    classId = valueReader.readInt();
    namespace = valueReader.readString();
    // Validates the fully read object, as the public constructor does.
    reader.validate(this, BEAM_INFO);
  }

  @GeneratedBySuperJava
  protected static void $write(ClassId id, ValueWriter writer) throws IOException {
    // Writes in the same order the reader constructor reads.
    writer.writeInt(id.vendorId).writeInt(id.classId).writeString(id.namespace);
  }

  /**
   * 0x30B and 0x10E8 equal 779 and 4328, the vendor and class ids under which _ScottysAgent.load
   * returns this definition.
   */
  public static final BeamInfo<ClassId> BEAM_INFO =
      BeamInfo.of(ClassId.class,0x30B,0x10E8).added("namespace", clazz -> DEFAULT_NAMESPACE).build();
}
