/*
 * Runs a job of each of the four components on small inputs and checks both what each writes and
 * what it puts in the data flow. Batch jobs go through SparkJobTest.run on the shared context. The
 * THMapRecord test builds its own streaming context over that context and gathers the streamed
 * records into STREAMED.
 */
package org.talend.transform.dataflow;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaRDDLike;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.api.java.JavaDStreamLike;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.junit.jupiter.api.Test;
import org.talend.bigdata.dataflow.DataFlow;
import org.talend.bigdata.dataflow.spark.streaming.SparkStreamingDataFlow;
import org.talend.transform.dataflow.hcio.HConvertIO;
import org.talend.transform.dataflow.thmapfile.THMapFile;
import org.talend.transform.dataflow.thmapinput.THMapInput;
import org.talend.transform.dataflow.thmaprecord.THMapRecord;

import scala.Tuple2;

/**
 * One job of each component, run as the framework runs it.
 */
class ComponentJobsTest extends SparkJobTest {

    /**
     * A record with a single string field. avro() reads field 0, so Avro output compares as plain
     * text.
     */
    private static final String SCHEMA = "{\"type\": \"record\", \"name\": \"R\", \"fields\": [{\"name\": \"text\", \"type\": \"string\"}]}";

    /**
     * Fixed 3-byte records. On the 8 bytes "abcdefgh" the tests expect abc and def, plus a reject
     * for the 2 bytes left over, "gh", as record 3.
     */
    private static final String FIXED_3 = "{\"signatureType\": \"FIXED_LENGTH\", \"minRecLen\": \"3\", \"maxRecLen\": \"3\"}";

    /**
     * Concurrent because the streaming job thread adds to it while the test thread polls its size.
     */
    private static final Queue<Object> STREAMED = new ConcurrentLinkedQueue<>();

    @Test
    void thMapFileWritesItsOutputsAndPutsEachConnection() throws Exception {
        THMapFile component = new THMapFile();
        String out = dir.resolve("out").toString();
        // Element path /a/b goes to folder b and /a/c to folder c. Only /a/c has an Avro schema,
        // and the assertions expect folder c as Avro and folder b as newline-ended text.
        String params = params("signatureType", "FIXED_LENGTH", "minRecLen", "3", "maxRecLen", "3",
                "elementPath2Folder", Map.of("/a/b", "b", "/a/c", "c"), "elementPath2AvroSchema", Map.of("/a/c", SCHEMA));
        // Row type 0 marks the main connection and 1 the reject connection, both on element /a/b.
        DataFlow<?> df = run(component, component.createSpecBuilder().setId("job").setStorageLevel("MEMORY_ONLY")
                .setInput(input("abcdefgh")).setOutput(out).setParams(params)
                .addOutput("main", "/a/b", new Schema.Parser().parse(SCHEMA), 0)
                .addOutput("reject", "/a/b", new Schema.Parser().parse(SCHEMA), 1));

        assertEquals("abc\ndef\n", new String(written(out + "/b"), UTF_8));
        assertEquals(List.of("abc", "def"), avro(out + "/c"));
        assertEquals(List.of("abc", "def"), ((JavaRDDLike<?, ?>) df.get("main")).collect());
        // The reject connection holds pairs: the connection tag, and a Row of the raw bytes, the
        // record id as a long and the message.
        Tuple2<?, ?> reject = (Tuple2<?, ?>) ((JavaRDDLike<?, ?>) df.get("reject")).first();
        Row row = (Row) reject._2();
        assertEquals("reject", reject._1());
        assertArrayEquals("gh".getBytes(UTF_8), (byte[]) row.get(0));
        assertEquals(3L, row.get(1));
        assertEquals("Record 3 is shorter than the minimum record length 3", row.get(2));

        // Without elementPath2Folder the records go to the output folder itself. Binary output
        // writes them back to back with no line ends, hence abcdef.
        run(component, component.createSpecBuilder().setId("job").setStorageLevel("MEMORY_ONLY")
                .setInput(input("abcdefgh")).setOutput(out, true).setParams(FIXED_3));
        assertEquals("abcdef", new String(written(out), UTF_8));
    }

    @Test
    void thMapFileOnDatasetsPutsTheRejectRowsOnly() throws Exception {
        THMapFile component = new THMapFile();
        DataFlow<?> df = run(component, component.createSpecBuilder().setId("job").setStorageLevel("MEMORY_ONLY")
                .setUseDatasetLib(true).setInput(input("abcdefgh")).setOutput(dir.resolve("out").toString())
                .setParams(FIXED_3)
                .addOutput("main", "/a", new Schema.Parser().parse(SCHEMA), 0)
                .addOutput("reject", "/a", new Schema.Parser().parse(SCHEMA), 1));

        // With the Dataset library only the reject connection is put, as a Dataset with named
        // columns rather than tagged pairs.
        assertEquals(Set.of("reject"), df.ids());
        Dataset<?> rejects = (Dataset<?>) df.get("reject");
        assertEquals(List.of("inputRecord", "recordId", "errorMessage"), List.of(rejects.columns()));
        Row row = (Row) rejects.first();
        assertArrayEquals("gh".getBytes(UTF_8), (byte[]) row.get(0));
        assertEquals(3L, row.get(1));
        assertEquals("Record 3 is shorter than the minimum record length 3", row.get(2));
    }

    @Test
    void hConvertIOWritesAvroWithASchemaElseTextOrBinary() throws Exception {
        HConvertIO component = new HConvertIO();
        String out = dir.resolve("out").toString();
        // Three runs into one folder: a schema gives Avro, an empty schema with text output gives
        // lines, and an empty schema with binary output gives the bare bytes. form[0] == SCHEMA
        // holds because the array stores the constant itself.
        for (Object[] form : new Object[][] { { SCHEMA, false }, { "", false }, { "", true } }) {
            run(component, component.createSpecBuilder().setId("job").setInput(input("abc|def")).setOutput(out, (Boolean) form[1])
                    .setParams(params("signatureType", "SEPARATOR", "separator", "|", "outputAvroSchema", form[0])));
            if (form[0] == SCHEMA) {
                assertEquals(List.of("abc", "def"), avro(out));
            } else {
                assertEquals((Boolean) form[1] ? "abcdef" : "abc\ndef\n", new String(written(out), UTF_8));
            }
        }
    }

    @Test
    void thMapInputPutsEachOutputConnection() throws Exception {
        THMapInput component = new THMapInput();
        // Both outputs get every record, whatever their element path and payload flag.
        DataFlow<?> df = run(component, component.createSpecBuilder().setId("job").setStorageLevel("MEMORY_ONLY")
                .setInput(input("abc|def")).setParams(params("signatureType", "SEPARATOR", "separator", "|"))
                .addOutput("first", "/a", new Schema.Parser().parse(SCHEMA))
                .addOutput("second", "/b", new Schema.Parser().parse(SCHEMA), true));

        assertEquals(List.of("abc", "def"), ((JavaRDDLike<?, ?>) df.get("first")).collect());
        assertEquals(List.of("abc", "def"), ((JavaRDDLike<?, ?>) df.get("second")).collect());

        // An output with a null schema makes run throw with this message.
        RuntimeException noSchema = assertThrows(RuntimeException.class, () -> run(component, component.createSpecBuilder()
                .setInput(input("abc")).setParams("{}").addOutput("first", "/a", null)));
        assertEquals("No output schema detected..", noSchema.getMessage());
    }

    @Test
    void thMapRecordStreamsTheInputRecordsToEachOutput() throws Exception {
        THMapRecord component = new THMapRecord();
        // A 200 ms batch interval over the shared sc. Two inputs, each a queue of one RDD holding
        // one record, feed the single output "out".
        JavaStreamingContext ssc = new JavaStreamingContext(sc, Durations.milliseconds(200));
        CommonSpecBuilder builder = component.createSpecBuilder().setId("job").setStorageLevel("MEMORY_ONLY")
                .addOutput("out", "/r", new Schema.Parser().parse(SCHEMA), true);
        for (String record : List.of("left", "right")) {
            Queue<JavaRDD<String>> queue = new LinkedList<>(List.of(sc.parallelize(List.of(record))));
            builder.addInput(record, "/r", ssc.queueStream(queue), new Schema.Parser().parse(SCHEMA), false);
        }
        SparkStreamingDataFlow df = new SparkStreamingDataFlow(ssc);
        component.createDataFlowBuilder(builder.build()).build(df);
        ((JavaDStreamLike<?, ?, ?>) df.get("out")).foreachRDD(rdd -> STREAMED.addAll(rdd.collect()));

        ssc.start();
        // Waits for both records for at most 100 polls of 100 ms. The set comparison ignores the
        // order in which the two inputs' records arrive.
        for (int wait = 0; STREAMED.size() < 2 && wait < 100; wait++) {
            ssc.awaitTerminationOrTimeout(100);
        }
        // stopSparkContext false keeps sc alive for the class's other tests.
        ssc.stop(false);
        assertEquals(Set.of("left", "right"), Set.copyOf(STREAMED));
    }

    /**
     * Reads the folder's concatenated part-file bytes as one Avro data file and returns field 0 of
     * each record as text.
     */
    private static List<String> avro(String folder) throws IOException {
        List<String> texts = new ArrayList<>();
        try (DataFileStream<GenericRecord> in = new DataFileStream<>(new ByteArrayInputStream(written(folder)), new GenericDatumReader<>())) {
            in.forEach(record -> texts.add(record.get(0).toString()));
        }
        return texts;
    }
}
