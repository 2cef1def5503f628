// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.Type;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The class and beam id of a beamable type.
 */
public final class BeamInfo<T> {
    public final Type type;
    private final Class<T> beamClass;
    private final BeamId beamId;
    private final boolean isEnum;
    private final Map<String, Function<Class<?>, Object>> addedFields = new HashMap<>();

    private BeamInfo(final Class<T> beamClass, final int vendorId, final int classId, final boolean isEnum) {
        this.beamClass = beamClass;
        this.beamId = new BeamId(vendorId, classId);
        this.isEnum = isEnum;
        this.type = new Type(beamClass.getSimpleName());
    }

    public static <T> BeamInfo<T> of(final Class<T> beamClass, final int vendorId, final int classId) {
        return new BeamInfo<>(beamClass, vendorId, classId, false);
    }

    public static <T> BeamInfo<T> ofAbstract(final Class<T> beamClass, final int vendorId, final int classId) {
        return of(beamClass, vendorId, classId);
    }

    public static <T> BeamInfo<T> ofEnum(final Class<T> beamClass, final int vendorId, final int classId) {
        return new BeamInfo<>(beamClass, vendorId, classId, true);
    }

    /**
     * Declares a field added in a later version, with the value that older data gets.
     */
    public BeamInfo<T> added(final String field, final Function<Class<?>, Object> defaultValue) {
        addedFields.put(field, defaultValue);
        return this;
    }

    public BeamInfo<T> build() {
        return this;
    }

    public BeamId beamId() {
        return beamId;
    }

    public Class<T> beamClass() {
        return beamClass;
    }

    public boolean isEnum() {
        return isEnum;
    }

    /**
     * Checks that the object is an instance of this beamable type.
     */
    public void validate(final Object object) {
        if (!beamClass.isInstance(object)) {
            throw new IllegalStateException(object.getClass().getName() + " is not a " + beamClass.getName());
        }
    }
}
