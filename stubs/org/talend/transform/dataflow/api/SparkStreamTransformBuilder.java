/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.specific.SpecificRecordBase;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.streaming.api.java.JavaDStream;

/**
 * The transform over upstream streams: each output connection's stream is the union of the input
 * streams.
 */
public abstract class SparkStreamTransformBuilder extends AbstractSparkDataTransformBuilder<SparkStreamTransformBuilder> {

    private final List<JavaDStream<SpecificRecordBase>> inputStreams = new ArrayList<>();
    private final List<String> outputIds = new ArrayList<>();
    private final Map<String, JavaDStream<SpecificRecordBase>> outputStreams = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public SparkStreamTransformBuilder withInputConfig(String connectionId, String elementPath, Object stream,
            String schema, boolean isPayload) {
        inputStreams.add((JavaDStream<SpecificRecordBase>) stream);
        return this;
    }

    public SparkStreamTransformBuilder withOutputConfig(String connectionId, String elementPath, String schema,
            boolean isPayload) {
        outputIds.add(connectionId);
        return this;
    }

    public void build(JavaSparkContext sc) throws IOException {
        JavaDStream<SpecificRecordBase> union = null;
        for (JavaDStream<SpecificRecordBase> stream : inputStreams) {
            union = union == null ? stream : union.union(stream);
        }
        for (String id : outputIds) {
            outputStreams.put(id, union.persist(storageLevel));
        }
    }

    public Map<String, JavaDStream<SpecificRecordBase>> getOutputStreamMap() {
        return outputStreams;
    }
}
