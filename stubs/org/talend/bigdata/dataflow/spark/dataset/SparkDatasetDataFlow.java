/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow.spark.dataset;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.talend.bigdata.dataflow.DataFlow;

public class SparkDatasetDataFlow extends DataFlow<Dataset<Row>> {

    private final SparkDatasetDataFlowContext context;

    public SparkDatasetDataFlow(SparkDatasetDataFlowContext context) {
        this.context = context;
    }

    public SparkDatasetDataFlowContext getContext() {
        return context;
    }

    public void putDataFrame(String id, Dataset<Row> dataFrame) {
        put(id, dataFrame);
    }
}
