package org.talend.transform.dataflow;

/**
 * Kinds of rows a connection carries: MAIN rows are the map's results, REJECT rows the records
 * that could not be read.
 */
public class RowDetails {

    public enum RowType {
        MAIN, REJECT;

        /**
         * The row type with that ordinal, e.g. 0 gives MAIN.
         */
        public static RowType get(int ordinal) {
            return values()[ordinal];
        }
    }

}
