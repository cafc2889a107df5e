/*
 * Serializable holder for the settings of one conversion step: an id, input, output, a structure
 * reference, parameters, context properties and a die-on-error value kept as text. Every field is
 * final and set once by the package-private constructor, which HConvertIOSpecBuilder calls from
 * build.
 */
package org.talend.transform.dataflow.hcio;

import java.io.Serializable;
import java.util.Map;

public class HConvertIOSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String mId;

    public final String mParams;


    public final String mInput;

    public final String mOutput;
    public final String mTdmStructure;

    /**
     * Holds the map that the caller passed in, not a copy, so later changes to that map show
     * through getContextProperties.
     */
    private final Map<String, String> _contextProperties;

    public final String mdieOnError;


    /**
     * The parameters run id, input, output, tdmStructure, params, unlike the field order, and the
     * builder passes them by position, so any reordering here must be matched there.
     */
    HConvertIOSpec(final String id,  final String input, final String output,final String tdmStructure, final String params, final Map<String, String> contextProperties, final String dieOnError) {
        mId = id;
        mParams = params;
        mInput = input;
        mOutput = output;
        mTdmStructure = tdmStructure;
        _contextProperties = contextProperties;
        mdieOnError = dieOnError;

    }

    public Map<String, String> getContextProperties() {
        return _contextProperties;
    }

}
