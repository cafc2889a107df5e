/*
 * Ties a spec builder with two preset context properties to a dedicated data flow builder, which
 * then receives the finished spec.
 */
package org.talend.transform.dataflow.thmapfile;

import org.talend.bigdata.dataflow.DataFlowComponent;
import org.talend.bigdata.dataflow.SpecException;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.CommonSpecBuilder;
import org.talend.transform.runtime.common.CommonConstants;

public class THMapFile extends DataFlowComponent<CommonSpec, SpecException> {
    
    public CommonSpecBuilder createSpecBuilder() {
        // Each returned builder starts with IgnoreSkipLines and the multipart property both set to
        // the TRUE constant.
        return new CommonSpecBuilder()
                .addContextProperty("IgnoreSkipLines", CommonConstants.TRUE)
                .addContextProperty("org.talend.transform.io.multipart", CommonConstants.TRUE);
    }

    /**
     * Each call wraps the given spec in a new builder.
     */
    public THMapFileDataFlowBuilder createDataFlowBuilder(CommonSpec hmapSpec) {
        return new THMapFileDataFlowBuilder(hmapSpec);
    }
    
}
