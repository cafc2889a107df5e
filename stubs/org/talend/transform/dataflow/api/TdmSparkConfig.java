/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

import org.talend.transform.signature.SignatureType;

public class TdmSparkConfig extends AbstractTdmConfig<TdmSparkConfig> {

    private static final long serialVersionUID = 1L;

    private TdmSparkConfig(String inputPath, SignatureType type) {
        super(inputPath, type);
    }

    public static TdmSparkConfig create(String inputPath, SignatureType type) {
        return new TdmSparkConfig(inputPath, type);
    }
}
