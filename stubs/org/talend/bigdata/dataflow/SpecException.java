/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow;

public class SpecException extends Exception {

    private static final long serialVersionUID = 1L;
}
