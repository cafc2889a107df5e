/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow;

public interface Builder<T, E extends Exception> {

    T build() throws E;
}
