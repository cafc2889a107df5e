/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

/**
 * The batch file transform, built on a JavaSparkContext.
 */
public abstract class SparkFileTransformBuilder extends AbstractSparkFileTransformBuilder<SparkFileTransformBuilder> {

    public SparkFileTransformBuilder withInputConfig(TdmSparkConfig config) {
        input = config;
        return this;
    }
}
