/*
 * Ties a spec builder to a dedicated data flow builder, presetting only the IgnoreSkipLines
 * context property.
 */
package org.talend.transform.dataflow.thmapinput;

import org.talend.bigdata.dataflow.DataFlowComponent;
import org.talend.bigdata.dataflow.SpecException;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.CommonSpecBuilder;
import org.talend.transform.runtime.common.CommonConstants;

public class THMapInput extends DataFlowComponent<CommonSpec, SpecException> {

    public CommonSpecBuilder createSpecBuilder() {
        // No multipart property is added, so specs built here lack that flag unless it is set
        // later.
        return new CommonSpecBuilder()
                .addContextProperty("IgnoreSkipLines", CommonConstants.TRUE);
    }

    /**
     * Each call wraps the given spec in a new builder.
     */
    public THMapInputDataFlowBuilder createDataFlowBuilder(CommonSpec hmapSpec) {
        return new THMapInputDataFlowBuilder(hmapSpec);
    }
}
