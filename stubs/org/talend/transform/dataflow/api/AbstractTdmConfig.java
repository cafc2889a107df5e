/*
 * Stand-in for the map engine's Spark runtime: no registry serves it. It does not interpret the map,
 * the structure or the representations: every record passes unchanged to every output.
 */
package org.talend.transform.dataflow.api;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.input.PortableDataStream;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.talend.transform.signature.SignatureType;

/**
 * The input of a file transform: a file or a folder of files, and how each file is cut into
 * records. The signature text is kept, not interpreted.
 */
public abstract class AbstractTdmConfig<C extends AbstractTdmConfig<C>> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String inputPath;
    private final SignatureType type;
    private String signature;
    private Integer minRecLen;
    private Integer maxRecLen;
    private Integer maxBlkSize;
    private Integer footerLen;
    private String startTag;
    private boolean startRegex;
    private String endTag;
    private boolean endRegex;
    private String separator;
    private int skiplines;

    protected AbstractTdmConfig(String inputPath, SignatureType type) {
        this.inputPath = inputPath;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    private C self() {
        return (C) this;
    }

    public C withSignature(String signature) {
        this.signature = signature;
        return self();
    }

    public C withMinRecLen(Integer minRecLen) {
        this.minRecLen = minRecLen;
        return self();
    }

    public C withMaxRecLen(Integer maxRecLen) {
        this.maxRecLen = maxRecLen;
        return self();
    }

    public C withMaxBlkSize(Integer maxBlkSize) {
        this.maxBlkSize = maxBlkSize;
        return self();
    }

    public C withFooterLen(Integer footerLen) {
        this.footerLen = footerLen;
        return self();
    }

    public C withStartTag(String startTag, boolean regex) {
        this.startTag = startTag;
        this.startRegex = regex;
        return self();
    }

    public C withEndTag(String endTag, boolean regex) {
        this.endTag = endTag;
        this.endRegex = regex;
        return self();
    }

    public C withSeparator(String separator) {
        this.separator = separator;
        return self();
    }

    public C withSkiplines(int skiplines) {
        this.skiplines = skiplines;
        return self();
    }

    /**
     * The records of every input file, in file-name order, as rows (byte[] record, Long recordId,
     * String message): ids count from 1, and the message, null for a good record, says which length
     * bound a rejected record broke.
     */
    JavaRDD<Row> read(JavaSparkContext sc) {
        return sc.binaryFiles(inputPath).mapValues(PortableDataStream::toArray).sortByKey().values()
                .flatMap(data -> cut(data).iterator()).zipWithIndex()
                .map(record -> check(record._1(), record._2() + 1));
    }

    private Row check(byte[] record, long id) {
        String message = null;
        if (minRecLen != null && record.length < minRecLen) {
            message = "Record " + id + " is shorter than the minimum record length " + minRecLen;
        } else if (maxRecLen != null && record.length > maxRecLen) {
            message = "Record " + id + " is longer than the maximum record length " + maxRecLen;
        }
        return RowFactory.create(record, id, message);
    }

    private List<byte[]> cut(byte[] data) throws IOException {
        String text = new String(data, UTF_8);
        List<String> records = new ArrayList<>();
        switch (type) {
        case SEPARATOR:
            List<String> parts = Arrays.asList(text.split(Pattern.quote(separator)));
            records.addAll(parts.subList(Math.min(skiplines, parts.size()), parts.size()));
            break;
        case FIXED_LENGTH:
            return blocks(data, maxRecLen == null ? data.length : maxRecLen, false);
        case START_WITH:
            Matcher start = tag(startTag, startRegex).matcher(text);
            int from = start.find() ? start.start() : text.length();
            while (from < text.length()) {
                int to = start.find() ? start.start() : text.length();
                records.add(text.substring(from, to));
                from = to;
            }
            break;
        case START_END:
            Matcher first = tag(startTag, startRegex).matcher(text);
            Matcher last = tag(endTag, endRegex).matcher(text);
            int at = 0;
            while (first.find(at) && last.find(first.end())) {
                records.add(text.substring(first.start(), last.end()));
                at = last.end();
            }
            break;
        case VARIABLE_BLOCKED:
            List<byte[]> result = new ArrayList<>();
            for (byte[] block : blocks(data, 0, true)) {
                if (maxBlkSize != null && block.length + 4 > maxBlkSize) {
                    throw new IOException("Block of " + (block.length + 4) + " bytes is over the maximum block size " + maxBlkSize);
                }
                result.addAll(blocks(block, 0, true));
            }
            return result;
        case FIELDS:
            int end = Math.max(0, data.length - (footerLen == null ? 0 : footerLen));
            records.addAll(Arrays.asList(new String(data, 0, end, UTF_8).split("\r?\n")));
            break;
        default:
            return List.of(data);
        }
        List<byte[]> result = new ArrayList<>();
        records.forEach(record -> result.add(record.getBytes(UTF_8)));
        return result;
    }

    /**
     * Cuts data into pieces of the given size, or, with descriptors, into pieces each led
     * by a 4-byte descriptor whose first two bytes (big-endian) give the piece's length with it.
     */
    private static List<byte[]> blocks(byte[] data, int size, boolean descriptors) {
        List<byte[]> pieces = new ArrayList<>();
        int from = 0;
        int to = data.length;
        while (from < to && (!descriptors || from + 4 <= to)) {
            int length = descriptors ? Math.max(4, ((data[from] & 0xff) << 8) | (data[from + 1] & 0xff)) : size;
            int start = descriptors ? from + 4 : from;
            pieces.add(Arrays.copyOfRange(data, start, Math.min(to, from + length)));
            from += length;
        }
        return pieces;
    }

    private static Pattern tag(String tag, boolean regex) {
        return Pattern.compile(regex ? tag : Pattern.quote(tag));
    }
}
