package org.talend.transform.dataflow.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Params of THMapFile: the file parameters, the output Avro schema, and for a map with several
 * results the folder and Avro schema of each element path.
 */
public class THMapFileParms extends AbstractFileParms {

    private String outputAvroSchema;
    private Map<String, String> elementPath2Folder = new LinkedHashMap<>();
    private Map<String, String> elementPath2AvroSchema = new LinkedHashMap<>();

    public static THMapFileParms fromString(String params) {
        return fromString(params, THMapFileParms.class);
    }

    public String getOutputAvroSchema() {
        return outputAvroSchema;
    }

    public Map<String, String> getElementPath2Folder() {
        return elementPath2Folder;
    }

    public Map<String, String> getElementPath2AvroSchema() {
        return elementPath2AvroSchema;
    }
}
