/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataset.lib;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.rdd.RDD;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoder;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;
import org.talend.transform.dataflow.RowDetails.RowType;
import org.talend.transform.dataflow.api.AbstractSparkFileTransformBuilder;

/**
 * The file transform on a SparkSession, giving its outputs as Datasets.
 */
public class SparkFileTransformDataSetBuilder extends AbstractSparkFileTransformBuilder<SparkFileTransformDataSetBuilder> {

    private static final StructType REJECT_ROW = new StructType()
            .add("inputRecord", DataTypes.BinaryType)
            .add("recordId", DataTypes.LongType)
            .add("errorMessage", DataTypes.StringType);

    private final Map<String, Dataset<?>> outputDatasets = new LinkedHashMap<>();

    public static SparkFileTransformDataSetBuilder anInstance() {
        return new SparkFileTransformDataSetBuilder();
    }

    public SparkFileTransformDataSetBuilder withSparkConfig(TdmSparkDatasetConfig config) {
        input = config;
        return this;
    }

    public void build(SparkSession ss) throws IOException {
        build(JavaSparkContext.fromSparkContext(ss.sparkContext()));
        for (Map.Entry<String, JavaRDD<?>> output : getOutputRddMap().entrySet()) {
            Encoder<?> encoder = connections.get(output.getKey()) == RowType.REJECT
                    ? Encoders.tuple(Encoders.STRING(), Encoders.row(REJECT_ROW))
                    : Encoders.STRING();
            outputDatasets.put(output.getKey(), dataset(ss, output.getValue(), encoder));
        }
    }

    public Map<String, Dataset<?>> getOutputDataset() {
        return outputDatasets;
    }

    @SuppressWarnings("unchecked")
    private static <T> Dataset<T> dataset(SparkSession ss, JavaRDD<?> rdd, Encoder<T> encoder) {
        return ss.createDataset((RDD<T>) rdd.rdd(), encoder);
    }
}
