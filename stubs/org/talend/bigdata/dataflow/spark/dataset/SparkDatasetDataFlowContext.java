/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow.spark.dataset;

import org.apache.spark.sql.SparkSession;

public class SparkDatasetDataFlowContext {

    private final SparkSession sparkSession;

    public SparkDatasetDataFlowContext(SparkSession sparkSession) {
        this.sparkSession = sparkSession;
    }

    public SparkSession getSparkSession() {
        return sparkSession;
    }
}
