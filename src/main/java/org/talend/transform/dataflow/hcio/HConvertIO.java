/*
 * Plugs a conversion operation into the dataflow framework: it supplies a spec builder preset with
 * two context properties, and turns the resulting spec into its own dataflow builder.
 */
package org.talend.transform.dataflow.hcio;

import org.talend.bigdata.dataflow.DataFlowComponent;
import org.talend.bigdata.dataflow.SpecException;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.CommonSpecBuilder;
import org.talend.transform.runtime.common.CommonConstants;

/**
 * HConvertIO is a dataflow operation that supports reading and parsing text data
 * based on various signatures.
 */
public class HConvertIO extends DataFlowComponent<CommonSpec, SpecException> {

    @Override
    public CommonSpecBuilder createSpecBuilder() {
        // Both context properties are preset to the same true constant before any caller adds its
        // own settings.
        return new CommonSpecBuilder().addContextProperty("IgnoreSkipLines", CommonConstants.TRUE)
                .addContextProperty("org.talend.transform.io.multipart", CommonConstants.TRUE);
    }

    @Override
    public HConvertIODataFlowBuilder createDataFlowBuilder(CommonSpec hmapSpec) {
        return new HConvertIODataFlowBuilder(hmapSpec);
    }

}
