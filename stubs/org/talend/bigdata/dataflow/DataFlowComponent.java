/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow;

/**
 * A component as the framework loads it: a builder for its spec, and a data-flow builder made from
 * the built spec.
 */
public abstract class DataFlowComponent<S, E extends Exception> {

    public abstract Builder<S, E> createSpecBuilder();

    public abstract DataFlowBuilder createDataFlowBuilder(S spec);
}
