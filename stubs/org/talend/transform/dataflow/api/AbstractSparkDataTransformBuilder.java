/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.spark.storage.StorageLevel;

/**
 * What every transform builder takes: the component, the map, the storage level of its outputs and
 * the runtime settings, which are kept.
 */
public abstract class AbstractSparkDataTransformBuilder<B extends AbstractSparkDataTransformBuilder<B>> {

    /**
     * Passed where a component has no upstream connections, in place of mapRequiresMultipleSources.
     */
    public static final boolean HAS_NO_INPUT_CONNECTIONS = false;

    protected String componentId;
    protected String version;
    protected String map;
    protected StorageLevel storageLevel = StorageLevel.NONE();
    protected long maxEngineIdlePeriod;
    protected Map<String, String> contextProperties = new HashMap<>();
    protected boolean dieOnError;
    protected boolean requiresEclipseRuntime;
    protected boolean requiresDSQLRuntime;
    protected boolean mapRequiresMultipleSources;
    protected boolean mapRequiresMultipleResults;

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public B withComponentId(String componentId) {
        this.componentId = componentId;
        return self();
    }

    public B withVersion(String version) {
        this.version = version;
        return self();
    }

    public B applyRuntimeConfig(long maxEngineIdlePeriod, Map<String, String> contextProperties, boolean dieOnError,
            boolean requiresEclipseRuntime, boolean requiresDSQLRuntime, boolean mapRequiresMultipleSources,
            boolean mapRequiresMultipleResults) {
        this.maxEngineIdlePeriod = maxEngineIdlePeriod;
        this.contextProperties = contextProperties;
        this.dieOnError = dieOnError;
        this.requiresEclipseRuntime = requiresEclipseRuntime;
        this.requiresDSQLRuntime = requiresDSQLRuntime;
        this.mapRequiresMultipleSources = mapRequiresMultipleSources;
        this.mapRequiresMultipleResults = mapRequiresMultipleResults;
        return self();
    }

    public B applyRuntimeConfig(long maxEngineIdlePeriod, Map<String, String> contextProperties, String dieOnError,
            String requiresEclipseRuntime, String requiresDSQLRuntime, boolean mapRequiresMultipleSources,
            boolean mapRequiresMultipleResults) {
        return applyRuntimeConfig(maxEngineIdlePeriod, contextProperties, Boolean.valueOf(dieOnError),
                Boolean.valueOf(requiresEclipseRuntime), Boolean.valueOf(requiresDSQLRuntime),
                mapRequiresMultipleSources, mapRequiresMultipleResults);
    }

    public B withTransformConfig(String map, StorageLevel storageLevel) {
        this.map = map;
        this.storageLevel = storageLevel;
        return self();
    }
}
