/*
 * Fills one THMapRecordSpec in place through chained calls, and build returns that same instance.
 * Calling build twice gives the same object. Calls made after build still change a spec that was
 * already returned.
 */
package org.talend.transform.dataflow.thmaprecord;

import org.apache.avro.Schema;
import org.talend.bigdata.dataflow.Builder;
import org.talend.bigdata.dataflow.SpecException;

public class THMapRecordSpecBuilder implements Builder<THMapRecordSpec, SpecException> {

    private final THMapRecordSpec mSpec = new THMapRecordSpec();

    /**
     * Stores the element path and the schema's toString text under the same tag. A repeated tag
     * replaces both entries. A null schema throws NullPointerException after the path has already
     * been stored.
     */
    public THMapRecordSpecBuilder addOutput(String tag, String element, Schema schema)
            throws SpecException {
        mSpec._outputConnectionId2ElementPath.put(tag, element);
        mSpec._outputConnectionId2SchemaValue.put(tag, schema.toString());
        return this;
    }

    /**
     * The object is stored as given, keyed by tag, and a repeated tag replaces the earlier one.
     */
    public THMapRecordSpecBuilder addInput(String tag, Object data_i) throws SpecException {
        mSpec._inputConnectionId2Stream.put(tag, data_i);
        return this;
    }

    public THMapRecordSpecBuilder setId(String id) throws SpecException {
        mSpec._id = id;
        return this;
    }

    public THMapRecordSpecBuilder setMap(String map) throws SpecException {
        mSpec._map = map;
        return this;
    }

    public THMapRecordSpecBuilder setStorageLevel(String storageLevel) throws SpecException {
        mSpec._storageLevel = storageLevel;
        return this;
    }

    public THMapRecordSpecBuilder setDieOnError(String dieOnError) throws SpecException {
        mSpec._dieOnError = dieOnError;
        return this;
    }

    public THMapRecordSpecBuilder setDisableInputAsPayload(String disableInputAsPayload) throws SpecException {
        mSpec._disableInputAsPayload = disableInputAsPayload;
        return this;
    }

    public THMapRecordSpecBuilder setDisableOutputAsPayload(String disableOutputAsPayload) throws SpecException {
        mSpec._disableOutputAsPayload = disableOutputAsPayload;
        return this;
    }

    public THMapRecordSpecBuilder addContextProperty(String key, String value) {
        mSpec._contextProperties.put(key, value);
        return this;
    }

    /**
     * Unless this is called, the spec keeps the primitive default of false.
     */
    public THMapRecordSpecBuilder setMapRequiresMultipleResults(boolean mapRequiresMultipleResults) {
        mSpec._mapRequiresMultipleResults = mapRequiresMultipleResults;
        return this;
    }
    /**
     * Returns the live spec, not a copy.
     */
    @Override
    public THMapRecordSpec build() throws SpecException {
        return mSpec;
    }
}
