/*
 * Collects the settings of a file map step through chained setters and creates a THMapFileSpec in
 * build. No value is checked, so anything left unset reaches the spec as null. Context properties
 * go into one map that lives as long as the builder and is shared with every spec it builds.
 */
package org.talend.transform.dataflow.thmapfile;

import java.util.HashMap;
import java.util.Map;

import org.talend.bigdata.dataflow.Builder;
import org.talend.bigdata.dataflow.SpecException;

public class THMapFileSpecBuilder implements Builder<THMapFileSpec, SpecException> {

    private String mId;

    private String mStoragelevel;

    private String mInput;

    private String mOutput;

    private String mMap;

    private String mParams;
    private String mDieOnError;

    /**
     * Created once per builder. A repeated key overwrites the earlier value, so the last
     * addContextProperty call for a key wins.
     */
    private Map<String, String> contextProperties = new HashMap<>();

    public THMapFileSpecBuilder setId(final String id) throws SpecException {
        mId = id;
        return this;
    }

    public THMapFileSpecBuilder setInput(final String input) throws SpecException {
        mInput = input;
        return this;
    }

    /**
     * Stored in mStoragelevel, which build passes as the constructor's third argument.
     */
    public THMapFileSpecBuilder setStorageLevel(final String storageLevel) throws SpecException {
        mStoragelevel = storageLevel;
        return this;
    }

    public THMapFileSpecBuilder setOutput(final String output) throws SpecException {
        mOutput = output;
        return this;
    }

    public THMapFileSpecBuilder setMap(final String map) throws SpecException {
        mMap = map;
        return this;
    }

    public THMapFileSpecBuilder setParams(final String params) {
        mParams = params;
        return this;
    }

    public THMapFileSpecBuilder addContextProperty(String key, String value) {
        contextProperties.put(key,value);
        return this;
    }

    /**
     * Kept as text and passed on without being parsed.
     */
    public THMapFileSpecBuilder setDieOnError(final String dieOnError) throws SpecException {
        mDieOnError = dieOnError;
        return this;
    }

    /**
     * The arguments match the constructor's order id, map, storageLevel, input, output, params.
     * The map is handed over without a copy, so later additions also change specs that were
     * already built.
     */
    @Override
    public THMapFileSpec build() throws SpecException {
        return new THMapFileSpec(mId, mMap, mStoragelevel, mInput, mOutput, mParams, contextProperties, mDieOnError);
    }
}
