/*
 * Runs a map over input files in Spark and publishes its outputs into a DataFlow. build(DataFlow)
 * picks the Dataset route or the RDD route from the spec's useDatasetLib flag. Both routes parse
 * the params string into THMapFileParms, derive the input config, apply runtime flags, configure
 * output either as one path or one folder per element path, then register every output connection
 * before building. The Dataset route adds only reject outputs to the flow, reshaped to a fixed
 * three-column schema, while the RDD route adds every output RDD. Each configure helper has one
 * overload per builder type with identical logic.
 */
package org.talend.transform.dataflow.thmapfile;

import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.storage.StorageLevel;
import org.talend.bigdata.dataflow.DataFlow;
import org.talend.bigdata.dataflow.spark.batch.SparkBatchDataFlow;
import org.talend.bigdata.dataflow.spark.dataset.SparkDatasetDataFlow;
import org.talend.bigdata.dataflow.spark.dataset.SparkDatasetDataFlowContext;
import org.talend.transform.dataflow.AbstractTdmDataFlowBuilder;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.ConnectionDetails;
import org.talend.transform.dataflow.RowDetails;
import org.talend.transform.dataflow.api.SparkFileTransformBuilder;
import org.talend.transform.dataflow.api.SparkFileTransformMapBuilderImpl;
import org.talend.transform.dataflow.api.TdmSparkConfig;
import org.talend.transform.dataflow.common.THMapFileParms;
import org.talend.transform.dataset.lib.SparkFileTransformDataSetBuilder;
import org.talend.transform.dataset.lib.TdmSparkDatasetConfig;

import scala.Tuple2;

/**
 * Builds DataFlow for tTHMapFile, running the map in Spark either through the
 * dataset builder or through the batch (RDD) builder.
 */
public class THMapFileDataFlowBuilder extends AbstractTdmDataFlowBuilder {
	
  private final CommonSpec _spec;
  /**
   * Column names of REJECT_SCHEMA.
   */
  private static final String INVALID_INPUT_COL = "inputRecord";
  private static final String RECORD_ID_COL = "recordId";
  private static final String ERR_MSG_COL = "errorMessage";

  /**
   * All three columns are nullable and their order matches the positions read in the reject
   * mapping: raw input bytes, record id, error text.
   */
  private static final StructType REJECT_SCHEMA = new StructType(new StructField[] {
		  new StructField(INVALID_INPUT_COL, DataTypes.BinaryType, true, Metadata.empty()),
		  new StructField(RECORD_ID_COL, DataTypes.LongType, true, Metadata.empty()),
		  new StructField(ERR_MSG_COL, DataTypes.StringType, true, Metadata.empty()) 
	  });

  /**
   * The caller is expected to pass in a fully configured CommonSpec that can be
   * converted to a runtime Job.
   *
   * @param spec A fully configured CommonSpec.
   */
  public THMapFileDataFlowBuilder(CommonSpec spec) {
    _spec = spec;
  }
  
  @Override
  public void build(DataFlow<?> df) {
    // The cast throws ClassCastException when the DataFlow subtype does not match the flag, e.g. a
    // batch flow with useDatasetLib true.
    if (_spec.useDatasetLib) {
      build((SparkDatasetDataFlow) df);
    } else {
      build((SparkBatchDataFlow) df);
    }
  }

  /**
   * Builds the SparkFile*Map Job
   *
   * @param df The SparkDatasetDataFlow to manage the Spark Job behind this
   * dataflow. An IOException while building is rethrown as a RuntimeException.
   */
   private void build(SparkDatasetDataFlow df) {
	  SparkDatasetDataFlowContext context = df.getContext();
	  // Params are parsed from the spec's string on every build call.
	  THMapFileParms parms = THMapFileParms.fromString(_spec.params);

	  TdmSparkDatasetConfig tdmSparkDatasetConfig = toTdmSparkDatasetConfig(parms, _spec.input);
	  long maxEngineIdlePeriod = 0;

	  try {
		  SparkSession ss = context.getSparkSession();
		  SparkFileTransformDataSetBuilder builder =
				  SparkFileTransformDataSetBuilder.anInstance()
				  .withComponentId(_spec.id)
				  .withVersion(_spec.version)
				  .withSparkConfig(tdmSparkDatasetConfig);

		  boolean requiresMultipleResults = requiresMultipleResults(parms);
		  // The spec stores these flags as strings; Boolean.valueOf gives true only for "true" in
		  // any case, so "TRUE" is true while "yes" or null is false. The sixth argument is always
		  // false here.
		  builder.applyRuntimeConfig(maxEngineIdlePeriod, _spec.contextProperties, 
				  Boolean.valueOf(_spec.dieOnError), Boolean.valueOf(_spec.requiresEclipseRuntime),
				  Boolean.valueOf(_spec.requiresDSQLRuntime), false, requiresMultipleResults);

		  builder.withTransformConfig(_spec.map, StorageLevel.fromString(_spec.storageLevel));

		  // An empty element-path-to-folder map means one output path; otherwise each element path
		  // gets its own folder below the output path.
		  if (parms.getElementPath2Folder().entrySet().size() == 0) {
			  configureSingleOutput(builder, parms);
		  } else {
			  configureMultipleOutput(builder, parms);
		  }

		  // Connections are registered after the output paths and just before build, since
		  // getOutputDataset is read only after build.
		  configureConnections(builder);
		  builder.build(ss);

		  /* add reject rows to dataflow */
		  Map<String, Dataset<?>> outputMap = builder.getOutputDataset();
		  for (Map.Entry<String, Dataset<?>> entry : outputMap.entrySet()) {
			  String rowId = entry.getKey();
			  // An output with no details defaults to MAIN, so only outputs explicitly typed
			  // REJECT are added to the flow by this method.
			  ConnectionDetails connectionDetails = 
					  _spec.outputConnectionId2Details != null ? _spec.outputConnectionId2Details.get(rowId) : null;
			  RowDetails.RowType rowType = connectionDetails != null ? connectionDetails._type : RowDetails.RowType.MAIN;

			  if (RowDetails.RowType.REJECT.equals(rowType)) {
				  // Unchecked cast that relies on reject datasets holding tuples whose second
				  // element is the rejected row.
				  Dataset<Tuple2<String, Row>> tupleDs = (Dataset<Tuple2<String, Row>>)entry.getValue();
				  // The cast selects the MapFunction overload of Dataset.map.
				  Dataset<Row> df2 = tupleDs.map((MapFunction<Tuple2<String, Row>, Row>) t -> {
					  Row innerRow = t._2;
					  // Fields are read by position, guarded by row length, so a row with two
					  // fields yields a null error message and an empty row yields three nulls.
					  byte[] inputRecord = innerRow.length() > 0? (byte[]) innerRow.get(0): null;
					  Long recordId = innerRow.length() > 1? (Long) innerRow.get(1): null;
					  String errorMessage = innerRow.length() > 2? (String) innerRow.get(2): null;

					  return RowFactory.create(inputRecord, recordId, errorMessage);          
				  }, Encoders.row(REJECT_SCHEMA));                

				  // The reshaped reject rows replace nothing else and are registered under the
				  // same row id as the output.
				  df.putDataFrame(rowId, df2);
			  }
		  }
	  } catch (IOException e) {
		  // IOException is rethrown unchecked because build(DataFlow) declares no checked
		  // exception.
		  throw new RuntimeException(e);
	  }  	  
  }
  
  /**
   * Batch route: same configuration steps as the Dataset route, but built on the JavaSparkContext.
   */
  private void build(SparkBatchDataFlow sdf) { 
	  JavaSparkContext sparkCtx = sdf.sc();
	  THMapFileParms parms = THMapFileParms.fromString(_spec.params);

	  TdmSparkConfig tdmSparkConfig = toTdmSparkConfig(parms, _spec.input);
	  long maxEngineIdlePeriod = 0;

	  try {
		  SparkFileTransformBuilder builder =
				  SparkFileTransformMapBuilderImpl.anInstance()
				  .withComponentId(_spec.id)
				  .withVersion(_spec.version)
				  .withInputConfig(tdmSparkConfig);

		  boolean requiresMultipleResults = requiresMultipleResults(parms);
		  builder.applyRuntimeConfig(maxEngineIdlePeriod, _spec.contextProperties, 
				  Boolean.valueOf(_spec.dieOnError), Boolean.valueOf(_spec.requiresEclipseRuntime),
				  Boolean.valueOf(_spec.requiresDSQLRuntime), false, requiresMultipleResults);
		  builder.withTransformConfig(_spec.map, StorageLevel.fromString(_spec.storageLevel));

		  if (parms.getElementPath2Folder().entrySet().size() == 0) {
			  configureSingleOutput(builder, parms);
		  } else {
			  configureMultipleOutput(builder, parms);
		  }

		  configureConnections(builder);
		  builder.build(sparkCtx);

		  /* add output rows to dataflow */
		  Map<String, JavaRDD<?>> outputRDDMap = builder.getOutputRddMap();
		  for (Map.Entry<String, JavaRDD<?>> entry : outputRDDMap.entrySet()) {
			  // Unlike the Dataset route, every output RDD is added regardless of its row type.
			  sdf.put(entry.getKey(), entry.getValue());
		  }
	  } catch (IOException e) {
		  throw new RuntimeException(e);
	  }
  }

  /**
   * True as soon as any element path has more than one non-empty segment split on '/', e.g.
   * "root/item" gives 2 tokens and true, while "/root" gives 1 token and false because
   * StringTokenizer skips empty tokens; an empty map gives false.
   */
  private static boolean requiresMultipleResults(THMapFileParms parms) {
	  boolean requiresMultipleResults = false;
	  for (Map.Entry<String, String> entry: parms.getElementPath2Folder().entrySet()) {
		  String elementPath = entry.getKey();
		  StringTokenizer segments = new StringTokenizer(elementPath, "/");
		  if (segments.countTokens() > 1) {
			  requiresMultipleResults = true;
			  break;
		  }
	  }
	  return requiresMultipleResults;
  }

  private void configureMultipleOutput(SparkFileTransformDataSetBuilder builder, THMapFileParms parms) {
	  // Each folder is joined to the output path with "/", e.g. output "/out" and folder "items"
	  // give "/out/items".
	  for (Map.Entry<String, String> entry: parms.getElementPath2Folder().entrySet()) {
		  String elementPath = entry.getKey();
		  String schema = parms.getElementPath2AvroSchema().get(elementPath);
		  // With no Avro schema for the element path, the binary flag decides the format;
		  // otherwise the schema overload is used.
		  if (schema == null) {
			  builder.withOutputConfig(elementPath, _spec.output + "/" + entry.getValue(), elementPath, _spec.isBinaryOutput);
		  } else {
			  builder.withOutputConfig(elementPath, _spec.output + "/" + entry.getValue(), elementPath, schema);
		  }
	  }
  }

  private void configureSingleOutput(SparkFileTransformDataSetBuilder builder, THMapFileParms parms) {
	  String outputAvroSchema = null;
	  // An empty schema string counts as absent, so the binary-flag overload is chosen.
	  if (null != parms.getOutputAvroSchema() && !parms.getOutputAvroSchema().isEmpty()) {
		  outputAvroSchema = parms.getOutputAvroSchema();
	  }
	  if (outputAvroSchema == null) {
		  builder.withOutputPath(_spec.output, _spec.isBinaryOutput);
	  } else {
		  builder.withOutputPath(_spec.output, outputAvroSchema);
	  }
  }

  private void configureConnections(SparkFileTransformDataSetBuilder builder) {
    if (_spec.outputConnectionId2Details != null) {
        for (Map.Entry<String, ConnectionDetails> entry: _spec.outputConnectionId2Details.entrySet()) {
        	// Each value is dereferenced, so every output connection must have non-null details,
        	// as hasValidOutputDetails checks.
        	ConnectionDetails row = entry.getValue();
        	builder.withOutputConfig(entry.getKey(), row._folderPath, row._elementPath, row._schemaValue, row._type);
        }	
    }
  }
  
  // SparkFileTransformBuilder variants (built with JavaSparkContext)
  
  private void configureMultipleOutput(SparkFileTransformBuilder builder, THMapFileParms parms) {
      // Same logic as the Dataset overload, for the RDD builder.
      for (Map.Entry<String, String> entry: parms.getElementPath2Folder().entrySet()) {
          String elementPath = entry.getKey();
          String schema = parms.getElementPath2AvroSchema().get(elementPath);
          if (schema == null) {
              builder.withOutputConfig(elementPath, _spec.output + "/" + entry.getValue(), elementPath, _spec.isBinaryOutput);
          } else {
              builder.withOutputConfig(elementPath, _spec.output + "/" + entry.getValue(), elementPath, schema);
          }
      }
  }

  /**
   * Same empty-schema rule as the Dataset overload.
   */
  private void configureSingleOutput(SparkFileTransformBuilder builder, THMapFileParms parms) {
      String outputAvroSchema = null;
      if (null != parms.getOutputAvroSchema() && !parms.getOutputAvroSchema().isEmpty()) {
          outputAvroSchema = parms.getOutputAvroSchema();
      }
      if (outputAvroSchema == null) {
          builder.withOutputPath(_spec.output, _spec.isBinaryOutput);
      } else {
          builder.withOutputPath(_spec.output, outputAvroSchema);
      }
  }

  private void configureConnections(SparkFileTransformBuilder builder) {
    // Same registration as the Dataset overload; a null details value would throw
    // NullPointerException here too.
    if (_spec.outputConnectionId2Details != null) {
        for (Map.Entry<String, ConnectionDetails> entry: _spec.outputConnectionId2Details.entrySet()) {
            ConnectionDetails row = entry.getValue();
            builder.withOutputConfig(entry.getKey(), row._folderPath, row._elementPath, row._schemaValue, row._type);
        }   
    }
  }

}
