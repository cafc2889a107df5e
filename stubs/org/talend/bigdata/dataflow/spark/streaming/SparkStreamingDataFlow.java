/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow.spark.streaming;

import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.streaming.api.java.JavaDStreamLike;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.talend.bigdata.dataflow.DataFlow;

public class SparkStreamingDataFlow extends DataFlow<JavaDStreamLike<?, ?, ?>> {

    private final JavaStreamingContext ssc;

    public SparkStreamingDataFlow(JavaStreamingContext ssc) {
        this.ssc = ssc;
    }

    public JavaSparkContext sc() {
        return ssc.sparkContext();
    }
}
