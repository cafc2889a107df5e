/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow.spark.batch;

import org.apache.spark.api.java.JavaRDDLike;
import org.apache.spark.api.java.JavaSparkContext;
import org.talend.bigdata.dataflow.DataFlow;

public class SparkBatchDataFlow extends DataFlow<JavaRDDLike<?, ?>> {

    private final JavaSparkContext sc;

    public SparkBatchDataFlow(JavaSparkContext sc) {
        this.sc = sc;
    }

    public JavaSparkContext sc() {
        return sc;
    }
}
