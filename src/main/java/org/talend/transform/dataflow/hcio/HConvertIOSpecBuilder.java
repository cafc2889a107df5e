/*
 * Gathers conversion-step settings through chained setters and turns them into an HConvertIOSpec
 * when build is called. The setters do no checks, so any value left unset reaches the spec as
 * null. Context properties build up in one map per builder, and every spec this builder produces
 * shares that map.
 */
package org.talend.transform.dataflow.hcio;

import java.util.HashMap;
import java.util.Map;

import org.talend.bigdata.dataflow.Builder;
import org.talend.bigdata.dataflow.SpecException;

public class HConvertIOSpecBuilder implements Builder<HConvertIOSpec, SpecException> {

    private String mId;

    private String mInput;

    private String mOutput;

    private String mTdmStructure;

    private String mParams;
    private String mDieOnError;

    /**
     * Created once per builder. Putting an existing key again replaces its value: adding ("k","a")
     * and then ("k","b") leaves k mapped to "b".
     */
    private Map<String, String> contextProperties = new HashMap<>();

    public HConvertIOSpecBuilder setId(final String id) throws SpecException {
        mId = id;
        return this;
    }

    public HConvertIOSpecBuilder setInput(final String input) throws SpecException {
        mInput = input;
        return this;
    }

    public HConvertIOSpecBuilder setOutput(final String output) throws SpecException {
        mOutput = output;
        return this;
    }

    public HConvertIOSpecBuilder setTdmStructure(final String tdmStructure) throws SpecException {
        mTdmStructure = tdmStructure;
        return this;
    }

    public HConvertIOSpecBuilder setParams(final String params) {
        mParams = params;
        return this;
    }

    public HConvertIOSpecBuilder addContextProperty(String key, String value) {
        contextProperties.put(key,value);
        return this;
    }

    /**
     * The flag stays a string here and is passed on without being parsed.
     */
    public HConvertIOSpecBuilder setDieOnError(final String dieOnError) throws SpecException {
        mDieOnError = dieOnError;
        return this;
    }

    /**
     * The same contextProperties instance goes into every spec built, so properties added after
     * one build also appear in specs already returned. Arguments follow the constructor's order,
     * with input before output, then tdmStructure, then params.
     */
    @Override
    public HConvertIOSpec build() throws SpecException {
        return new HConvertIOSpec(mId, mInput, mOutput, mTdmStructure, mParams, contextProperties, mDieOnError);
    }
}
