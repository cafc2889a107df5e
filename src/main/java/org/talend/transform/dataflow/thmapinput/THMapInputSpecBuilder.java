/*
 * Gathers map input settings, fills the element-path and schema maps one connection id at a time,
 * and makes a THMapInputSpec in build. No setter checks its value, so unset strings arrive as
 * null. The three maps are created once per builder and handed to each built spec without a copy.
 */
package org.talend.transform.dataflow.thmapinput;

import java.util.HashMap;
import java.util.Map;

import org.talend.bigdata.dataflow.Builder;
import org.talend.bigdata.dataflow.SpecException;

public class THMapInputSpecBuilder implements Builder<THMapInputSpec, SpecException> {


    private String mId;

    private String mInput;
    /**
     * Both connection-id maps start empty, so a spec built without any add calls gets empty maps
     * rather than null.
     */
    private Map<String, String> connectionId2ElementPath = new HashMap<>();
    private Map<String, String> connectionId2Schema = new HashMap<>();

    private String mStorageLevel;
    private String mMap;

    private String mParams;
    private String mDieOnError;
    private String mDisableOutputAsPayload;

    private Map<String, String> contextProperties = new HashMap<>();

    /**
     * A primitive, so it is false unless setMapRequiresMultipleResults is called.
     */
    private boolean mMapRequiresMultipleResults;

    public THMapInputSpecBuilder setStorageLevel(final String storageLevel) throws SpecException {
        mStorageLevel = storageLevel;
        return this;
    }
    public THMapInputSpecBuilder setId(final String id) throws SpecException {
        mId = id;
        return this;
    }


    public THMapInputSpecBuilder setParams(final String params) throws SpecException {
        mParams = params;
        return this;
    }


    public THMapInputSpecBuilder setInput(final String input) throws SpecException {
        mInput = input;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be part of a chain. A repeated
     * connection id replaces its earlier path.
     */
    public void addConnectionId2ElementPath(String connectionId, String path) {
        connectionId2ElementPath.put(connectionId, path);
    }

    public THMapInputSpecBuilder setDieOnError(final String dieOnError) throws SpecException {
        mDieOnError = dieOnError;
        return this;
    }

    public THMapInputSpecBuilder setDisableOutputAsPayload(final String disableOutputAsPayload) throws SpecException {
        mDisableOutputAsPayload = disableOutputAsPayload;
        return this;
    }

    public THMapInputSpecBuilder setMap(final String map) throws SpecException {
        mMap = map;
        return this;
    }


    /**
     * Also returns void. Calling it twice with the same connection id keeps only the second
     * schema.
     */
    public void addConnectionId2Schema(String connectionId, String schema) {
        connectionId2Schema.put(connectionId, schema);
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public THMapInputSpecBuilder addContextProperty(String key, String value) {
        contextProperties.put(key,value);
        return this;
    }

    public THMapInputSpecBuilder setMapRequiresMultipleResults(boolean mapRequiresMultipleResults) {
        mMapRequiresMultipleResults = mapRequiresMultipleResults;
        return this;
    }
    /**
     * Passes the live maps, so additions made after build also change specs already returned.
     * Arguments follow the constructor's order, with map and storageLevel before input.
     */
    @Override
    public THMapInputSpec build() throws SpecException {
        return new THMapInputSpec(mId, mMap, mStorageLevel, mInput, connectionId2ElementPath, connectionId2Schema, mParams, contextProperties, mDieOnError, mDisableOutputAsPayload, mMapRequiresMultipleResults);
    }
}
