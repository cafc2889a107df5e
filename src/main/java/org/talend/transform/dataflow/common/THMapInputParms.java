package org.talend.transform.dataflow.common;

/**
 * Params of THMapInput: the file parameters alone.
 */
public class THMapInputParms extends AbstractFileParms {

    public static THMapInputParms fromString(String params) {
        return fromString(params, THMapInputParms.class);
    }
}
