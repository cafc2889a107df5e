/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

public class SparkFileTransformMapBuilderImpl extends SparkFileTransformBuilder {

    public static SparkFileTransformMapBuilderImpl anInstance() {
        return new SparkFileTransformMapBuilderImpl();
    }
}
