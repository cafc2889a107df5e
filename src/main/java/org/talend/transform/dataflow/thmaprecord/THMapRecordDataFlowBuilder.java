/*
 * Runs a Spark streaming transformation described by a CommonSpec. It configures a stream
 * transform builder with id, version, runtime flags, the map and its storage level. It then adds
 * one input per entry of inputConnectionId2Details, pairing each with the stream object stored
 * under the same id, and one output per output connection. After build runs on the flow's Spark
 * context, each resulting record DStream is put into the streaming data flow under its connection
 * id.
 */
package org.talend.transform.dataflow.thmaprecord;

import java.io.IOException;
import java.util.Map;

import org.apache.avro.specific.SpecificRecordBase;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.storage.StorageLevel;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.talend.bigdata.dataflow.DataFlow;
import org.talend.bigdata.dataflow.DataFlowBuilder;
import org.talend.bigdata.dataflow.spark.streaming.SparkStreamingDataFlow;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.ConnectionDetails;
import org.talend.transform.dataflow.api.SparkStreamTransformBuilder;
import org.talend.transform.dataflow.api.SparkStreamTransformMapBuilderImpl;

public class THMapRecordDataFlowBuilder extends DataFlowBuilder {
	
	private final CommonSpec mSpec;
	
	public THMapRecordDataFlowBuilder(CommonSpec spec) {
		mSpec = spec;
	}
	
	public void build(DataFlow<?> df) {
	
		// The cast requires a streaming flow; a batch flow here throws ClassCastException.
		SparkStreamingDataFlow sdf = (SparkStreamingDataFlow) df;
		
		JavaSparkContext sparkCtx = sdf.sc();
		
		long maxEngineIdlePeriod = 0L;
		
		// initialize the spark transformer using the Factory class
		try {
			SparkStreamTransformBuilder builder = SparkStreamTransformMapBuilderImpl.anInstance();
			builder.withComponentId(mSpec.id);
			builder.withVersion(mSpec.version);
			// Unlike the batch builder, both the multiple-sources and multiple-results flags come
			// from the spec, since this transform reads upstream connections.
			builder.applyRuntimeConfig(maxEngineIdlePeriod, mSpec.contextProperties,
					mSpec.dieOnError, mSpec.requiresEclipseRuntime, mSpec.requiresDSQLRuntime,
					mSpec.mapRequiresMultipleSources, mSpec.mapRequiresMultipleResults);
			builder.withTransformConfig(mSpec.map, StorageLevel.fromString(mSpec.storageLevel));
			
			for (Map.Entry<String, ConnectionDetails> inputDetails : mSpec.inputConnectionId2Details.entrySet()) {
				String connectionId = inputDetails.getKey();
				ConnectionDetails details = inputDetails.getValue();
				
				// The stream is looked up by the same connection id as its details, so both spec
				// maps are expected to share keys.
				Object data_i = mSpec.inputConnectionId2Stream.get(connectionId);
				builder.withInputConfig(connectionId, details._elementPath, data_i, details._schemaValue, details._isPayload);
				
			}
			
			for (Map.Entry<String, ConnectionDetails> entry : mSpec.outputConnectionId2Details.entrySet()) {
				
				String outputConnectionId = entry.getKey();
				ConnectionDetails details = entry.getValue();
				
				String elementPath = details._elementPath;
				String schemaValue = details._schemaValue;
				boolean isPayload = details._isPayload;
				
				// Outputs need no folder path or type here, only element path, schema and the
				// payload flag.
				builder.withOutputConfig(outputConnectionId, elementPath, schemaValue, isPayload);
			}
			
			// Runs only after all inputs and outputs are configured, since getOutputStreamMap
			// reads what build produced.
			builder.build(sparkCtx);
			
			Map<String, JavaDStream<SpecificRecordBase>> outputStreamMap = builder.getOutputStreamMap();
			
			//put processed data into SDF
			for (Map.Entry<String, JavaDStream<SpecificRecordBase>> entry : outputStreamMap.entrySet()) {
				sdf.put(entry.getKey(), entry.getValue());
			}
		} catch (IOException e) {
			// The IOException is wrapped without a message, so the cause carries the only
			// description.
			throw new RuntimeException(e);
		}
	}
}
