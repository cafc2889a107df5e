/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

import java.util.Map;

/**
 * The file-to-file conversion: the structure and the two representations are kept, not
 * interpreted.
 */
public abstract class SparkFileToFileStructBuilder extends AbstractSparkFileTransformBuilder<SparkFileToFileStructBuilder> {

    protected String structure;
    protected String inputRep;
    protected String outputRep;

    public SparkFileToFileStructBuilder withSparkConfig(TdmSparkConfig config) {
        input = config;
        return this;
    }

    public SparkFileToFileStructBuilder withTransformConfig(String structure, String inputRep, String outputRep) {
        this.structure = structure;
        this.inputRep = inputRep;
        this.outputRep = outputRep;
        return this;
    }

    public SparkFileToFileStructBuilder applyRuntimeConfig(long maxEngineIdlePeriod, Map<String, String> contextProperties,
            boolean dieOnError, boolean requiresEclipseRuntime, boolean requiresDSQLRuntime) {
        return applyRuntimeConfig(maxEngineIdlePeriod, contextProperties, dieOnError, requiresEclipseRuntime,
                requiresDSQLRuntime, HAS_NO_INPUT_CONNECTIONS, false);
    }

    public SparkFileToFileStructBuilder withOutputConfig(String path, String avroSchema) {
        return withOutputPath(path, avroSchema);
    }

    public SparkFileToFileStructBuilder withOutputConfig(String path, boolean binary) {
        return withOutputPath(path, binary);
    }
}
