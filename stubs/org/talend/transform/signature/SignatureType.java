/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.signature;

/**
 * How an input file is cut into records.
 */
public enum SignatureType {
    NONE, VARIABLE_BLOCKED, START_WITH, START_END, SEPARATOR, FIXED_LENGTH, FIELDS
}
