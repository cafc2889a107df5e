/*
 * Runs one job described by a properties file as a local Spark job and prints what it produced.
 * main loads the file named by the first argument and picks a component by its "component" key. It
 * then fills that component's spec builder from the job's keys and builds the data flow.
 * THMapRecord gets a queue-fed streaming flow, and the other components get a batch RDD flow or a
 * Dataset flow, as useDatasetLib chooses. Each entry the data flow then holds is collected and
 * printed through text. After the Spark context closes, every regular file under the output path
 * is listed with its size.
 */
package org.talend.transform.examples;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.avro.Schema;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaRDDLike;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.api.java.JavaDStreamLike;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.talend.bigdata.dataflow.DataFlow;
import org.talend.bigdata.dataflow.DataFlowComponent;
import org.talend.bigdata.dataflow.SpecException;
import org.talend.bigdata.dataflow.spark.batch.SparkBatchDataFlow;
import org.talend.bigdata.dataflow.spark.dataset.SparkDatasetDataFlow;
import org.talend.bigdata.dataflow.spark.dataset.SparkDatasetDataFlowContext;
import org.talend.bigdata.dataflow.spark.streaming.SparkStreamingDataFlow;
import org.talend.transform.dataflow.CommonSpec;
import org.talend.transform.dataflow.CommonSpecBuilder;
import org.talend.transform.dataflow.hcio.HConvertIO;
import org.talend.transform.dataflow.thmapfile.THMapFile;
import org.talend.transform.dataflow.thmapinput.THMapInput;
import org.talend.transform.dataflow.thmaprecord.THMapRecord;

import scala.Product;

/**
 * Does the job framework's part for one job file: makes a local Spark data flow, fills the
 * component's spec builder from the file, runs the component's data-flow builder on it, and prints
 * what the data flow then holds and the files the job wrote.
 */
public class RunJob {

    /**
     * Counts foreachRDD calls over all output streams of a streaming run. It is atomic because
     * Spark's streaming job thread increments it while the main thread polls it, and static so the
     * closures reach it without capturing anything.
     */
    private static final AtomicInteger BATCHES_SEEN = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        Properties job = new Properties();
        // Loading through a UTF-8 Reader rather than an InputStream keeps values outside Latin-1
        // intact. args[0] must be given, or the array access throws.
        try (Reader in = new FileReader(args[0], UTF_8)) {
            job.load(in);
        }
        // An unknown name throws IllegalArgumentException, and a missing "component" key makes the
        // String switch throw NullPointerException.
        DataFlowComponent<CommonSpec, SpecException> component = component(job.getProperty("component"));
        CommonSpecBuilder builder = (CommonSpecBuilder) component.createSpecBuilder();
        builder.setId(job.getProperty("id")).setVersion(job.getProperty("version")).setMap(job.getProperty("map"))
                .setTdmStructure(job.getProperty("tdmStructure")).setInput(job.getProperty("input"))
                .setOutput(job.getProperty("output"), flag(job, "isBinaryOutput"))
                .setParams(job.getProperty("params")).setStorageLevel(job.getProperty("storageLevel"))
                .setDieOnError(job.getProperty("dieOnError"))
                .setRequiresEclipseRuntime(job.getProperty("requiresEclipseRuntime"))
                .setRequiresDSQLRuntime(job.getProperty("requiresDSQLRuntime"))
                .setUseDatasetLib(flag(job, "useDatasetLib"))
                .setMapRequiresMultipleSources(flag(job, "mapRequiresMultipleSources"))
                .setMapRequiresMultipleResults(flag(job, "mapRequiresMultipleResults"));
        // Every key with the "context." prefix goes in without the prefix, e.g.
        // context.IgnoreSkipLines=true becomes IgnoreSkipLines=true.
        for (String key : job.stringPropertyNames()) {
            if (key.startsWith("context.")) {
                builder.addContextProperty(key.substring("context.".length()), job.getProperty(key));
            }
        }
        // Each tag in the comma list "outputs" reads its own keys, e.g. outputs=main,reject looks
        // up output.main.element, output.main.schema and so on, then output.reject.*.
        for (String tag : list(job, "outputs")) {
            String element = job.getProperty("output." + tag + ".element");
            Schema schema = schema(job, "output." + tag + ".schema");
            String payload = job.getProperty("output." + tag + ".payload");
            String rowType = job.getProperty("output." + tag + ".rowType");
            // The addOutput overload is picked by which of payload and rowType are present, so an
            // absent one is left to the builder instead of being passed as a default. rowType must
            // parse as an int, or NumberFormatException ends the run.
            if (payload != null && rowType != null) {
                builder.addOutput(tag, element, schema, Boolean.parseBoolean(payload), Integer.parseInt(rowType));
            } else if (payload != null) {
                builder.addOutput(tag, element, schema, Boolean.parseBoolean(payload));
            } else if (rowType != null) {
                builder.addOutput(tag, element, schema, Integer.parseInt(rowType));
            } else {
                builder.addOutput(tag, element, schema);
            }
        }

        SparkConf conf = new SparkConf().setMaster("local[2]").setAppName(job.getProperty("id"))
                .set("spark.ui.enabled", "false");
        // Leaving this block closes the context, so Spark is stopped before the written files are
        // listed below.
        try (JavaSparkContext sc = new JavaSparkContext(conf)) {
            sc.setLogLevel("ERROR");
            // THMapRecord takes its inputs as streams, so its spec is built inside runStreaming
            // once the inputs have been added.
            if (component instanceof THMapRecord) {
                runStreaming(job, component, builder, sc);
            } else {
                CommonSpec spec = builder.build();
                // With useDatasetLib, the Dataset flow runs on a SparkSession configured from this
                // context's conf, and getOrCreate returns an active session if there is one.
                DataFlow<?> df = spec.useDatasetLib
                        ? new SparkDatasetDataFlow(new SparkDatasetDataFlowContext(SparkSession.builder().config(sc.getConf()).getOrCreate()))
                        : new SparkBatchDataFlow(sc);
                component.createDataFlowBuilder(spec).build(df);
                for (String id : df.ids()) {
                    Object value = df.get(id);
                    // Each entry is either a Dataset or an RDD-like value. Collecting pulls every
                    // record to the driver, and any other kind of value fails the cast.
                    List<?> records = value instanceof Dataset ? ((Dataset<?>) value).collectAsList()
                            : ((JavaRDDLike<?, ?>) value).collect();
                    System.out.println(id + ":");
                    records.forEach(record -> System.out.println("  " + text(record)));
                }
            }
        }
        if (job.getProperty("output") != null && new File(job.getProperty("output")).exists()) {
            try (Stream<Path> files = Files.walk(Paths.get(job.getProperty("output")))) {
                // The stream is iterated through an Iterable method reference so that Files.size
                // can throw its checked IOException inside a plain for loop.
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    System.out.println("wrote " + file + " (" + Files.size(file) + " bytes)");
                }
            }
        }
    }

    /**
     * Feeds each input connection one line of its file a batch, and prints each output stream's
     * batches until all lines have passed.
     */
    private static void runStreaming(Properties job, DataFlowComponent<CommonSpec, SpecException> component,
            CommonSpecBuilder builder, JavaSparkContext sc) throws Exception {
        JavaStreamingContext ssc = new JavaStreamingContext(sc, Durations.milliseconds(500));
        // Ends as the line count of the longest input file, e.g. inputs of 3 and 5 lines give 5,
        // because queueStream below releases one queued RDD per batch.
        int batches = 0;
        for (String tag : list(job, "inputs")) {
            Queue<JavaRDD<String>> queue = new LinkedList<>();
            for (String line : Files.readAllLines(Paths.get(job.getProperty("input." + tag + ".file")), UTF_8)) {
                // Each line becomes its own one-partition RDD, so each batch carries one record
                // per input while lines remain.
                queue.add(sc.parallelize(List.of(line), 1));
            }
            batches = Math.max(batches, queue.size());
            builder.addInput(tag, job.getProperty("input." + tag + ".recordPath"), ssc.queueStream(queue, true),
                    schema(job, "input." + tag + ".schema"), flag(job, "input." + tag + ".payload"));
        }
        SparkStreamingDataFlow df = new SparkStreamingDataFlow(ssc);
        component.createDataFlowBuilder(builder.build()).build(df);
        // Output actions are registered on every data-flow entry before ssc.start(), because Spark
        // Streaming needs them in place when it starts.
        for (String id : df.ids()) {
            ((JavaDStreamLike<?, ?, ?>) df.get(id)).foreachRDD(rdd -> {
                List<?> records = rdd.collect();
                // Once a queue has run out of lines its stream gives empty batches. These are not
                // printed but are still counted.
                if (!records.isEmpty()) {
                    System.out.println(id + ": " + records.stream().map(RunJob::text).collect(Collectors.joining(", ")));
                }
                BATCHES_SEEN.incrementAndGet();
            });
        }
        ssc.start();
        // Waits until every output has seen as many batches as the longest input, e.g. 2 outputs
        // and 5 batches stop after 10 foreachRDD calls. With no outputs the target is 0 and the
        // loop is skipped.
        while (BATCHES_SEEN.get() < batches * df.ids().size()) {
            ssc.awaitTerminationOrTimeout(100);
        }
        // stopSparkContext false leaves sc for main's try block to close, and stopGracefully true
        // lets batches already received finish first.
        ssc.stop(false, true);
    }

    private static DataFlowComponent<CommonSpec, SpecException> component(String name) {
        switch (name) {
        case "THMapFile":
            return new THMapFile();
        case "HConvertIO":
            return new HConvertIO();
        case "THMapInput":
            return new THMapInput();
        case "THMapRecord":
            return new THMapRecord();
        default:
            throw new IllegalArgumentException("Unknown component: " + name);
        }
    }

    private static boolean flag(Properties job, String key) {
        return Boolean.parseBoolean(job.getProperty(key));
    }

    /**
     * A missing key gives an empty list. Items are trimmed and blank ones dropped, e.g. " a, ,b"
     * gives [a, b].
     */
    private static List<String> list(Properties job, String key) {
        List<String> items = new ArrayList<>();
        for (String item : job.getProperty(key, "").split(",")) {
            if (!item.isBlank()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static Schema schema(Properties job, String key) throws Exception {
        String path = job.getProperty(key);
        return path == null ? null : new Schema.Parser().parse(new File(path));
    }

    /**
     * A record as text: bytes decoded, rows and tuples field by field.
     */
    private static String text(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, UTF_8);
        }
        if (value instanceof Row) {
            Row row = (Row) value;
            return IntStream.range(0, row.length()).mapToObj(i -> text(row.get(i))).collect(Collectors.joining(", ", "[", "]"));
        }
        // Tuples such as RDD pairs print in parentheses, with each element passed through text
        // again. For example, a pair of "reject" and a Row of bytes "gh", 3 and a message prints
        // as (reject, [gh, 3, message]).
        if (value instanceof Product) {
            Product tuple = (Product) value;
            return IntStream.range(0, tuple.productArity()).mapToObj(i -> text(tuple.productElement(i))).collect(Collectors.joining(", ", "(", ")"));
        }
        return String.valueOf(value);
    }
}
