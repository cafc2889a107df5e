/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.TaskContext;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.Row;
import org.talend.transform.dataflow.RowDetails.RowType;

import scala.Tuple2;

/**
 * A transform over file input: reads the records, writes the good ones to each output folder, and
 * makes each connection's output, MAIN the good records as text, REJECT the rejected ones as
 * Tuple2(connection id, Row(byte[] record, Long recordId, String message)).
 */
public abstract class AbstractSparkFileTransformBuilder<B extends AbstractSparkFileTransformBuilder<B>>
        extends AbstractSparkDataTransformBuilder<B> {

    protected AbstractTdmConfig<?> input;
    private record OutputFolder(String folder, boolean binary, String avroSchema) {
    }

    private final List<OutputFolder> outputFolders = new ArrayList<>();
    protected final Map<String, RowType> connections = new LinkedHashMap<>();
    private final Map<String, JavaRDD<?>> outputRdds = new LinkedHashMap<>();

    public B withOutputPath(String path, boolean binary) {
        return withOutputConfig(path, path, null, binary);
    }

    public B withOutputPath(String path, String avroSchema) {
        return withOutputConfig(path, path, null, avroSchema);
    }

    /**
     * Writes the records to the folder, as text one record a line, or as binary, their bytes one
     * after another.
     */
    public B withOutputConfig(String key, String folder, String elementPath, boolean binary) {
        outputFolders.add(new OutputFolder(folder, binary, null));
        return self();
    }

    /**
     * Writes the records to the folder as an Avro data file of that schema, each record's text in
     * its first field.
     */
    public B withOutputConfig(String key, String folder, String elementPath, String avroSchema) {
        outputFolders.add(new OutputFolder(folder, false, avroSchema));
        return self();
    }

    public B withOutputConfig(String connectionId, String folder, String elementPath, String schema, RowType type) {
        connections.put(connectionId, type);
        return self();
    }

    /**
     * With dieOnError, fails on the first rejected record with its message.
     */
    public void build(JavaSparkContext sc) throws IOException {
        JavaRDD<Row> records = input.read(sc).cache();
        JavaRDD<Row> rejects = records.filter(record -> !record.isNullAt(2));
        if (dieOnError) {
            for (Row reject : rejects.take(1)) {
                throw new IOException(reject.getString(2));
            }
        }
        JavaRDD<byte[]> good = records.filter(record -> record.isNullAt(2)).map(record -> (byte[]) record.get(0));
        for (OutputFolder folder : outputFolders) {
            write(sc, good, folder.folder(), folder.binary(), folder.avroSchema());
        }
        for (Map.Entry<String, RowType> connection : connections.entrySet()) {
            String id = connection.getKey();
            JavaRDD<?> output = connection.getValue() == RowType.REJECT
                    ? rejects.map(record -> new Tuple2<>(id, record))
                    : good.map(record -> new String(record, UTF_8));
            outputRdds.put(id, output.persist(storageLevel));
        }
    }

    public Map<String, JavaRDD<?>> getOutputRddMap() {
        return outputRdds;
    }

    private static void write(JavaSparkContext sc, JavaRDD<byte[]> records, String folder, boolean binary,
            String avroSchema) throws IOException {
        new Path(folder).getFileSystem(sc.hadoopConfiguration()).delete(new Path(folder), true);
        records.foreachPartition(part -> {
            if (part.hasNext()) {
                Path file = new Path(folder, String.format("part-%05d", TaskContext.getPartitionId()));
                FileSystem fs = file.getFileSystem(new Configuration());
                fs.setWriteChecksum(false);
                try (OutputStream out = fs.create(file, true)) {
                    if (avroSchema != null) {
                        writeAvro(part, new Schema.Parser().parse(avroSchema), out);
                    } else {
                        while (part.hasNext()) {
                            out.write(part.next());
                            if (!binary) {
                                out.write('\n');
                            }
                        }
                    }
                }
            }
        });
    }

    private static void writeAvro(Iterator<byte[]> records, Schema schema, OutputStream out) throws IOException {
        try (DataFileWriter<GenericRecord> writer = new DataFileWriter<GenericRecord>(new GenericDatumWriter<>(schema))) {
            writer.create(schema, out);
            while (records.hasNext()) {
                GenericRecord record = new GenericData.Record(schema);
                record.put(0, new String(records.next(), UTF_8));
                writer.append(record);
            }
        }
    }
}
