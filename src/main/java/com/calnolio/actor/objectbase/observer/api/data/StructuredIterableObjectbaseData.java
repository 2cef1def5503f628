/*
 * StructuredIterableObjectbaseData is an abstract base for addressable data whose content is
 * fetched a page at a time through the registry. It adds no fields of its own. Its field count,
 * writer and reading constructor therefore pass through to AbstractAddressableObjectbaseData, and
 * its subclasses number their own fields after the superclass's.
 */
package com.calnolio.actor.objectbase.observer.api.data;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.observer.registry.ObjectbaseActorRegistryApi;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;

/**
 * Data of an object whose content is walked page by page through the objectbase actor registry.
 */
@EnhancedBySuperJava
public abstract class StructuredIterableObjectbaseData extends AbstractAddressableObjectbaseData {
    /**
     * Created with ofAbstract, since only concrete subclasses are ever instances.
     */
    public static final BeamInfo<StructuredIterableObjectbaseData> BEAM_INFO = BeamInfo.ofAbstract(StructuredIterableObjectbaseData.class, 779, 5056);

    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = AbstractAddressableObjectbaseData._txn_staticFieldCount();

    @EnhancedBySuperJava
    StructuredIterableObjectbaseData(final long handle) {
        super(handle);
        BEAM_INFO.validate(this);
    }

    /**
     * Iterates over a page of the content: the items from offset on, at most limit of them.
     */
    public abstract Promise<SizedIterator<Promise<ObjectbaseDataPair>>> iterator(ObjectbaseActorRegistryApi registryApi,
                                                                                  long handle, int offset, int limit);

    @GeneratedBySuperJava
    protected StructuredIterableObjectbaseData(final BeamableObjectReader reader) throws IOException {
        super(reader);
        // Validates against this class's identity after the superclass has read its fields.
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(final StructuredIterableObjectbaseData data, final ValueWriter writer) throws IOException {
        // Delegates everything to the superclass writer, since this class has no fields to write.
        AbstractAddressableObjectbaseData.$write(data, writer);
    }

    @GeneratedBySuperJava
    protected static int _txn_staticFieldCount() {
        // Returns the superclass count unchanged, because this class adds no fields; subclasses
        // start numbering their own fields from this value.
        return SUPER_FIELD_COUNT;
    }
}
