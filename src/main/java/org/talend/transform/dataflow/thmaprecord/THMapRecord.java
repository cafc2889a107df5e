/*
 * Ties a spec builder to a dedicated data flow builder, with no context properties preset.
 */
package org.talend.transform.dataflow.thmaprecord;

import org.talend.bigdata.dataflow.DataFlowComponent;
import org.talend.bigdata.dataflow.SpecException;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.CommonSpecBuilder;

public class THMapRecord extends DataFlowComponent<CommonSpec, SpecException> {

    public CommonSpecBuilder createSpecBuilder() {
        // This builder starts bare, with neither IgnoreSkipLines nor the multipart property set.
        return new CommonSpecBuilder();
    }

    public THMapRecordDataFlowBuilder createDataFlowBuilder(CommonSpec hmapSpec) {
        return new THMapRecordDataFlowBuilder(hmapSpec);
    }

}
