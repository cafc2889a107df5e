/*
 * Gives each test class one local Spark context and each test a temporary folder. Its helpers
 * build and run a spec the way RunJob's batch path does, write input files, and read back the
 * folders a job wrote.
 */
package org.talend.transform.dataflow;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.SparkSession;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.talend.bigdata.dataflow.DataFlow;
import org.talend.bigdata.dataflow.DataFlowComponent;
import org.talend.bigdata.dataflow.SpecException;
import org.talend.bigdata.dataflow.spark.batch.SparkBatchDataFlow;
import org.talend.bigdata.dataflow.spark.dataset.SparkDatasetDataFlow;
import org.talend.bigdata.dataflow.spark.dataset.SparkDatasetDataFlowContext;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One local Spark context for each test class, and the framework's part: a data flow of the kind
 * the spec asks for, on which the component's data-flow builder runs.
 */
abstract class SparkJobTest {

    /**
     * Shared by all tests of a class: created before the first and stopped after the last. A
     * streaming test must therefore stop its own context without stopping this one.
     */
    static JavaSparkContext sc;

    @TempDir
    Path dir;

    @BeforeAll
    static void startSpark() {
        sc = new JavaSparkContext(new SparkConf().setMaster("local[2]").setAppName("test").set("spark.ui.enabled", "false"));
    }

    @AfterAll
    static void stopSpark() {
        sc.stop();
    }

    static DataFlow<?> run(DataFlowComponent<CommonSpec, SpecException> component, CommonSpecBuilder builder)
            throws SpecException {
        CommonSpec spec = builder.build();
        DataFlow<?> df = spec.useDatasetLib
                ? new SparkDatasetDataFlow(new SparkDatasetDataFlowContext(SparkSession.builder().config(sc.getConf()).getOrCreate()))
                : new SparkBatchDataFlow(sc);
        component.createDataFlowBuilder(spec).build(df);
        return df;
    }

    /**
     * The params JSON of the given keys and values.
     */
    static String params(Object... keysAndValues) throws IOException {
        Map<Object, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new ObjectMapper().writeValueAsString(params);
    }

    String input(String data) throws IOException {
        return input(data.getBytes(UTF_8));
    }

    String input(byte[] data) throws IOException {
        // Each call writes a new temporary file in the test's folder and returns its path for
        // setInput.
        return Files.write(Files.createTempFile(dir, "in", ".dat"), data).toString();
    }

    /**
     * The bytes of the part files in the folder, one after another.
     */
    static byte[] written(String folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Files.list does not descend into subfolders. Sorting by name reads part-00000 before
        // part-00001, so the joined bytes follow the part order.
        try (Stream<Path> files = Files.list(Path.of(folder))) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                out.write(Files.readAllBytes(file));
            }
        }
        return out.toByteArray();
    }
}
