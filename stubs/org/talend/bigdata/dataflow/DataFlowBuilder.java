/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow;

public abstract class DataFlowBuilder {

    /**
     * Adds this component's work to the data flow, and puts its outputs into it by id.
     */
    public abstract void build(DataFlow<?> df);
}
