/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataset.lib;

import org.talend.transform.dataflow.api.AbstractTdmConfig;
import org.talend.transform.signature.SignatureType;

public class TdmSparkDatasetConfig extends AbstractTdmConfig<TdmSparkDatasetConfig> {

    private static final long serialVersionUID = 1L;

    private TdmSparkDatasetConfig(String inputPath, SignatureType type) {
        super(inputPath, type);
    }

    public static TdmSparkDatasetConfig create(String inputPath, SignatureType type) {
        return new TdmSparkDatasetConfig(inputPath, type);
    }
}
