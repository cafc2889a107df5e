/*
 * Serializable holder for a file map step's settings: id, map, storage level, input, output,
 * parameters, context properties and a die-on-error value kept as text. Fields are final and set
 * once by the package-private constructor that THMapFileSpecBuilder calls.
 */
package org.talend.transform.dataflow.thmapfile;

import java.io.Serializable;
import java.util.Map;

public class THMapFileSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String mId;

    public final String mParams;


    public final String mInput;

    public final String mMap;
    public final String mOutput;
    public final String mStorageLevel;

    /**
     * Stored as passed, not copied, so it reflects later changes made to the builder's map.
     */
    private final Map<String, String> _contextProperties;

    public final String mdieOnError;


    /**
     * The order is id, map, storageLevel, input, output, params. Each of these is a String, so
     * swapping two of them at the call site compiles without error.
     */
    THMapFileSpec(final String id, final String map, final String storageLevel, final String input, final String output, final String params, final Map<String, String> contextProperties, final String dieOnError) {
        mId = id;
        mParams = params;
        mInput = input;
        mOutput = output;
        mMap = map;
        mStorageLevel = storageLevel;
        _contextProperties = contextProperties;
        mdieOnError = dieOnError;

    }

    public Map<String, String> getContextProperties() {
        return _contextProperties;
    }

}
