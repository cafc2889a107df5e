/*
 * Mutable, serializable settings for a record map step. Every field is public and non-final, and
 * THMapRecordSpecBuilder writes them directly. The maps start empty, so a spec with no inputs,
 * outputs or properties has empty maps rather than null.
 */
package org.talend.transform.dataflow.thmaprecord;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class THMapRecordSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    public String _id;

    public String _map;
    public String _storageLevel;

    /**
     * Both output maps are keyed by the same tag through addOutput, so they gain entries together.
     */
    public Map<String, String> _outputConnectionId2SchemaValue = new HashMap<>();
    public Map<String, String> _outputConnectionId2ElementPath = new HashMap<>();

    /**
     * Values are plain Objects. Serializing the spec also writes them, so each must be
     * Serializable for serialization to succeed.
     */
    public Map<String, Object> _inputConnectionId2Stream = new HashMap<>();

    public Map<String, String> _contextProperties = new HashMap<>();

    public String _dieOnError;

    public String _disableInputAsPayload;
    public String _disableOutputAsPayload;

    public boolean _mapRequiresMultipleResults;
}
