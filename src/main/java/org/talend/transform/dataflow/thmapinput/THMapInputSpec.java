/*
 * Serializable settings for a map input step. They hold an id, a map, a storage level and an
 * input. Two maps keyed by connection id carry element paths and schemas. There are also
 * parameters, context properties, die-on-error and disable-output-as-payload values kept as text,
 * and a flag for whether the map requires multiple results. All fields are final and set once by
 * the package-private constructor that THMapInputSpecBuilder calls. Getters cover most fields,
 * while mParams, mdieOnError and mdisableOutputAsPayload are read only through their public
 * fields.
 */
package org.talend.transform.dataflow.thmapinput;

import java.io.Serializable;
import java.util.Map;

public class THMapInputSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String _id;

    public final String _storageLevel;
    public final String _input;
    public final String _map;
    /**
     * Both maps are keyed by connection id and kept as passed, so entries the builder adds later
     * show up here too.
     */
    public final Map<String, String> _connectionId2ElementPath;
    public final Map<String, String> _connectionId2Schema;

    public final String mParams;


    private final Map<String, String> _contextProperties;

    public final String mdieOnError;
    public final String mdisableOutputAsPayload;

    public final boolean _mapRequiresMultipleResults;


    /**
     * Parameters start id, map, storageLevel, input, which differs from the field order. The
     * builder passes them by position, so the two must change together.
     */
    THMapInputSpec(final String id,
            final String map,
            final String storageLevel,
            final String input,
            Map<String, String> connectionId2ElementPath,
            Map<String, String> connectionId2schema,
            final String params,
            final Map<String,
            String> contextProperties,
            final String dieOnError,
            final String disableOutputAsPayload, final boolean mapRequiresMultipleResults) {
        _id = id;
        _storageLevel = storageLevel;
        _input = input;
        _connectionId2ElementPath = connectionId2ElementPath;
        _connectionId2Schema = connectionId2schema;
        _map = map;
        mParams = params;
        _contextProperties = contextProperties;
        mdieOnError = dieOnError;
        mdisableOutputAsPayload = disableOutputAsPayload;
        _mapRequiresMultipleResults = mapRequiresMultipleResults;
    }

    public String getId() {
        return _id;
    }

    public String getInput() {
        return _input;
    }

    public String getMap() {
        return _map;
    }

    public Map<String, String> getConnectionId2ElementPath() {
        return _connectionId2ElementPath;
    }

    public String getStorageLevel() {
        return _storageLevel;
    }

    public Map<String, String> getConnectionId2Schema() {
        return _connectionId2Schema;
    }

    public Map<String, String> getContextProperties() {
        return _contextProperties;
    }

    /**
     * Holds whatever the builder passed, which is false when its setter was never called.
     */
    public boolean isMapRequiresMultipleResults() {return _mapRequiresMultipleResults;}
}
