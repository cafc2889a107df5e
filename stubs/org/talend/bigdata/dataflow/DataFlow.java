/*
 * Stand-in for the Spark job framework that loads the components: no registry serves it.
 */
package org.talend.bigdata.dataflow;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What the components of a job put into it, by id, for the job to read back.
 */
public abstract class DataFlow<T> {

    private final Map<String, T> entries = new LinkedHashMap<>();

    public void put(String id, T value) {
        entries.put(id, value);
    }

    public T get(String id) {
        return entries.get(id);
    }

    public Set<String> ids() {
        return entries.keySet();
    }
}
