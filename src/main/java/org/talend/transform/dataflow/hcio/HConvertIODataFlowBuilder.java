/*
 * Configures and runs a Spark batch file-to-file conversion from a CommonSpec. The spec's
 * parameter string is parsed into conversion parameters, which together with the spec's input
 * produce a Spark configuration. A SparkFileToFileStructBuilder then receives component,
 * transform, runtime and output settings and is built against the data flow's Spark context. A
 * non-empty output Avro schema takes precedence over the binary-output flag.
 */
package org.talend.transform.dataflow.hcio;

import java.io.IOException;

import org.apache.spark.api.java.JavaSparkContext;
import org.talend.bigdata.dataflow.DataFlow;
import org.talend.bigdata.dataflow.spark.batch.SparkBatchDataFlow;
import org.talend.transform.dataflow.AbstractTdmDataFlowBuilder;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.api.SparkFileToFileStructBuilder;
import org.talend.transform.dataflow.api.SparkFileToFileStructBuilderImpl;
import org.talend.transform.dataflow.api.TdmSparkConfig;
import org.talend.transform.dataflow.common.THConvertFileParms;

public class HConvertIODataFlowBuilder extends AbstractTdmDataFlowBuilder  {

    private final CommonSpec _spec;

    public HConvertIODataFlowBuilder(CommonSpec spec) {
        this._spec = spec;
    }
    
    public void build(DataFlow<?> df) {
        // The cast requires a SparkBatchDataFlow; any other DataFlow type fails here with a
        // ClassCastException.
        SparkBatchDataFlow sdf = (SparkBatchDataFlow) df;
        JavaSparkContext sparkCtx = sdf.sc();
        THConvertFileParms parms = THConvertFileParms.fromString(_spec.params);
        TdmSparkConfig tdmSparkConfig = toTdmSparkConfig(parms, _spec.input);
        // Passed to applyRuntimeConfig as the idle period and never changed, so it is always 0.
        long maxEngineIdlePeriod = 0;
        try {
        	String outputAvroSchema = null;
            // Null and empty schema strings are treated alike, leaving outputAvroSchema null so
            // the binary-flag branch below is taken.
            if (null != parms.getOutputAvroSchema() && !parms.getOutputAvroSchema().isEmpty()) {
            	outputAvroSchema = parms.getOutputAvroSchema();
            }
            SparkFileToFileStructBuilder builder = SparkFileToFileStructBuilderImpl.anInstance() //
                    .withComponentId(_spec.id) //
                    .withVersion(_spec.version) //
                    .withSparkConfig(tdmSparkConfig) //
                    .withTransformConfig(_spec.tdmStructure, parms.getInputRep(), parms.getOutputRep());
            
            builder.applyRuntimeConfig(maxEngineIdlePeriod, _spec.contextProperties, Boolean.valueOf(_spec.dieOnError), Boolean.valueOf(_spec.requiresEclipseRuntime), false);
            if (outputAvroSchema != null) {
            	builder.withOutputConfig(_spec.output, outputAvroSchema);
            } else {
	            builder.withOutputConfig(_spec.output, _spec.isBinaryOutput);
            }
            builder.build(sparkCtx);
        } catch (IOException e) {
            // Wrapped unchecked because build declares no checked exceptions.
            throw new RuntimeException(e);
        } 
    }
}
