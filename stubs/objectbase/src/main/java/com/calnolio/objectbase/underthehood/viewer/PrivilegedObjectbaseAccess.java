// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
package com.calnolio.objectbase.underthehood.viewer;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Gives objects their oid and tells the persistent fields of an object.
 */
public final class PrivilegedObjectbaseAccess {
    private static final Map<Object, Integer> OIDS = new IdentityHashMap<>();
    private static final Map<Integer, Object> OBJECTS = new HashMap<>();

    private PrivilegedObjectbaseAccess() {
    }

    /**
     * @return the oid of the object, given on first request
     */
    public static synchronized int getOid(final Object object) {
        return OIDS.computeIfAbsent(object, o -> {
            final int oid = OIDS.size() + 1;
            OBJECTS.put(oid, o);
            return oid;
        });
    }

    @Nullable
    public static synchronized Object getObject(final int oid) {
        return OBJECTS.get(oid);
    }

    /**
     * @return the names of the persistent fields, in the order of their numbers: the super class's first
     */
    public static IList<String> getFieldNamesInTunnel(final BeamableObject object) {
        final Deque<Class<?>> classes = new ArrayDeque<>();
        for (Class<?> c = object.getClass(); c != null && c.getModule() != PersistentBeamableValue.class.getModule(); c = c.getSuperclass()) {
            classes.push(c);
        }
        final List<String> names = new ArrayList<>();
        for (final Class<?> c : classes) {
            for (final Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    names.add(field.getName());
                }
            }
        }
        return IList.ofAll(names);
    }

    /**
     * @return the value of the persistent field with the given number
     */
    public static Object getFieldValue(final BeamableObject object, final int fieldNumber) {
        return ((PersistentBeamableValue) object)._getFieldValue(fieldNumber);
    }
}
