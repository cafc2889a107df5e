/*
 * Runs a Spark batch transformation described by a CommonSpec. It first requires output details,
 * then turns the spec's parameter string and input into a TdmSparkConfig. It configures a file
 * transform builder with runtime flags, the map, its storage level and one output per output
 * connection, and runs it on the flow's Spark context. Each resulting RDD is put into the data
 * flow under its output connection id, and an IOException from the transform is rethrown
 * unchecked.
 */
package org.talend.transform.dataflow.thmapinput;

import java.io.IOException;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.storage.StorageLevel;
import org.talend.bigdata.dataflow.DataFlow;
import org.talend.bigdata.dataflow.spark.batch.SparkBatchDataFlow;
import org.talend.transform.dataflow.AbstractTdmDataFlowBuilder;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.ConnectionDetails;
import org.talend.transform.dataflow.api.AbstractSparkDataTransformBuilder;
import org.talend.transform.dataflow.api.SparkFileTransformBuilder;
import org.talend.transform.dataflow.api.SparkFileTransformMapBuilderImpl;
import org.talend.transform.dataflow.api.TdmSparkConfig;
import org.talend.transform.dataflow.common.THMapInputParms;

public class THMapInputDataFlowBuilder extends AbstractTdmDataFlowBuilder {

    private final CommonSpec _spec;

    public THMapInputDataFlowBuilder(CommonSpec spec) {
        _spec = spec;
    }

    @Override
    public void build(DataFlow<?> df) {
    	// Fails before the cast or any Spark work, so a spec without valid output details never
    	// reaches the transform builder.
    	if (!_spec.hasValidOutputDetails()) {
    		throw new RuntimeException("No output schema detected..");
    	}
    	
    	// The cast assumes a batch flow; passing any other DataFlow type throws ClassCastException
    	// here.
    	SparkBatchDataFlow sdf = (SparkBatchDataFlow)df;
        JavaSparkContext sparkCtx = sdf.sc();
        
        THMapInputParms parms = THMapInputParms.fromString(_spec.params);
        
        // The parsed parameters and the spec's input are combined into the config handed to
        // withInputConfig below, which is this transform's only source of data.
        TdmSparkConfig tdmSparkConfig = toTdmSparkConfig(parms, _spec.input);

        long maxEngineIdlePeriod = 0L;

        // initialize the spark transformer using the Factory class
        try {
            SparkFileTransformBuilder builder = SparkFileTransformMapBuilderImpl.anInstance()
                    .withComponentId(_spec.id)
                    .withVersion(_spec.version)
                    .withInputConfig(tdmSparkConfig);
            // The constant HAS_NO_INPUT_CONNECTIONS fills the argument where the streaming builder
            // passes mapRequiresMultipleSources, because input comes from the file config rather
            // than from upstream connections.
            builder.applyRuntimeConfig(maxEngineIdlePeriod, _spec.contextProperties,
                    _spec.dieOnError, _spec.requiresEclipseRuntime,
                    _spec.requiresDSQLRuntime, AbstractSparkDataTransformBuilder.HAS_NO_INPUT_CONNECTIONS,
                    _spec.mapRequiresMultipleResults);

            builder.withTransformConfig(_spec.map,
            		StorageLevel.fromString(_spec.storageLevel));
            // One output config is added per entry, carrying folder path, element path, schema and
            // type; an empty map adds no outputs.
            for (Map.Entry<String, ConnectionDetails> entry : _spec.outputConnectionId2Details.entrySet()) {
                String outputConnectionId = entry.getKey();
                ConnectionDetails outputRow = entry.getValue();
                builder.withOutputConfig(outputConnectionId, outputRow._folderPath, outputRow._elementPath, outputRow._schemaValue, outputRow._type);
            }

            // Must run after every with* call, because the output RDD map read next is only
            // produced by build.
            builder.build(sparkCtx);

            Map<String, JavaRDD<?>> outputRDDMap = builder.getOutputRddMap();
            //put processed data into SDF
            for (Map.Entry<String, JavaRDD<?>> entry : outputRDDMap.entrySet()) {
                // Each RDD is registered under the key the builder returned, so downstream
                // components look it up by that output connection id.
                sdf.put(entry.getKey(), entry.getValue());
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to transform.", e);
        }
    }
}
