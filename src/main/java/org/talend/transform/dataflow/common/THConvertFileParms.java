package org.talend.transform.dataflow.common;

/**
 * Params of HConvertIO: the file parameters, the output Avro schema and the two representations.
 */
public class THConvertFileParms extends AbstractFileParms {

    private String outputAvroSchema;
    private String inputRep;
    private String outputRep;

    public static THConvertFileParms fromString(String params) {
        return fromString(params, THConvertFileParms.class);
    }

    public String getOutputAvroSchema() {
        return outputAvroSchema;
    }

    public String getInputRep() {
        return inputRep;
    }

    public String getOutputRep() {
        return outputRep;
    }
}
