/*
 * Each test builds a spec through a component's spec builder, runs it with SparkJobTest.run, and
 * compares the written output, the collected records or the exception thrown. The signature-type
 * cases run once on RDDs and once on Datasets.
 */
package org.talend.transform.dataflow;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.avro.Schema;
import org.apache.spark.api.java.JavaRDDLike;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.talend.transform.dataflow.hcio.HConvertIO;
import org.talend.transform.dataflow.thmapfile.THMapFile;
import org.talend.transform.dataflow.thmapinput.THMapInput;
import org.talend.transform.dataflow.thmaprecord.THMapRecord;

/**
 * The rules the jobs rest on: how each signature type's settings reach the record reading, the
 * length settings, the output details, the starting context properties and dieOnError.
 */
class RulesTest extends SparkJobTest {

    /**
     * Seven cases, each giving params, input bytes and the expected newline-joined output. Each
     * case is doubled into a run with the Dataset library off and one with it on, 14 runs in all.
     */
    static Stream<Arguments> signatureTypes() {
        byte[] blocked = { 0, 17, 0, 0, 0, 6, 0, 0, 'a', 'b', 0, 7, 0, 0, 'c', 'd', 'e' };
        // The params are written with single quotes, which are turned into double quotes before
        // use, so no value may contain a quote. The expected outputs show three things. Without a
        // signatureType the whole input is one record, and skiplines 1 drops the "h" header. In
        // START_WITH, the Java text '#\\\\d' becomes the JSON string '#\\d' and so the regex #\d,
        // and the x before the first match is not output.
        Stream<Arguments> cases = Stream.of(
                Arguments.of("{'minRecLen': '9'}", "a|b".getBytes(UTF_8), "a|b\n"),
                Arguments.of("{'signatureType': 'SEPARATOR', 'separator': '|', 'skiplines': 1, 'minRecLen': '9'}", "h|a|b".getBytes(UTF_8), "a\nb\n"),
                Arguments.of("{'signatureType': 'FIXED_LENGTH', 'minRecLen': '3', 'maxRecLen': '3'}", "abcdefgh".getBytes(UTF_8), "abc\ndef\n"),
                Arguments.of("{'signatureType': 'START_WITH', 'startsWith': '#\\\\d', 'regexStart': true, 'minRecLen': '9'}", "x#1a#2b".getBytes(UTF_8), "#1a\n#2b\n"),
                Arguments.of("{'signatureType': 'START_END', 'startsWith': '<', 'endsWith': '.>', 'regexEnd': true}", "<a> x <b>".getBytes(UTF_8), "<a>\n<b>\n"),
                Arguments.of("{'signatureType': 'VARIABLE_BLOCKED', 'minRecLen': '3', 'maxBlkSize': '17'}", blocked, "cde\n"),
                Arguments.of("{'signatureType': 'FIELDS', 'maxRecLen': '2', 'footerLen': '4'}", "a\nbcd\nEND\n".getBytes(UTF_8), "a\n"));
        return cases.flatMap(c -> Stream.of(false, true).map(datasetLib -> Arguments.of(c.get()[0], c.get()[1], c.get()[2], datasetLib)));
    }

    @ParameterizedTest
    @MethodSource("signatureTypes")
    void eachSignatureTypeReadsWithItsOwnSettings(String params, byte[] data, String records, boolean datasetLib) throws Exception {
        THMapFile component = new THMapFile();
        String out = dir.resolve("out").toString();
        run(component, component.createSpecBuilder().setId("job").setStorageLevel("MEMORY_ONLY").setUseDatasetLib(datasetLib)
                .setInput(input(data)).setOutput(out).setParams(params.replace('\'', '"')));
        assertEquals(records, new String(written(out), UTF_8));
    }

    @Test
    void aBlockOverTheMaximumSizeFailsTheJob() throws Exception {
        THMapInput component = new THMapInput();
        byte[] blocked = { 0, 10, 0, 0, 0, 6, 0, 0, 'a', 'b' };
        // Building the data flow succeeds. The block-size failure comes only when collect makes
        // Spark read the lazy RDD, so the message is searched for inside whatever wraps it.
        JavaRDDLike<?, ?> records = (JavaRDDLike<?, ?>) run(component, component.createSpecBuilder().setId("job")
                .setStorageLevel("MEMORY_ONLY").setInput(input(blocked))
                .setParams(params("signatureType", "VARIABLE_BLOCKED", "maxBlkSize", "9"))
                .addOutput("main", "/a", Schema.create(Schema.Type.STRING))).get("main");
        Exception failure = assertThrows(Exception.class, records::collect);
        assertTrue(failure.getMessage().contains("Block of 10 bytes is over the maximum block size 9"), failure.getMessage());
    }

    @Test
    void aLengthMustBeAPlainIntegerAndEmptyMeansUnset() throws Exception {
        THMapInput component = new THMapInput();
        CommonSpecBuilder builder = component.createSpecBuilder().setId("job").setStorageLevel("MEMORY_ONLY")
                .setInput(input("abcdef")).addOutput("main", "/a", Schema.create(Schema.Type.STRING));

        // A leading space is not accepted: a length must parse as a plain integer, or
        // NumberFormatException is thrown.
        builder.setParams(params("signatureType", "FIXED_LENGTH", "maxRecLen", " 12"));
        assertThrows(NumberFormatException.class, () -> run(component, builder));

        // Empty lengths count as unset, so the builder, reused with new params, reads all of
        // abcdef as one record.
        builder.setParams(params("signatureType", "FIXED_LENGTH", "maxRecLen", "", "minRecLen", ""));
        assertEquals(List.of("abcdef"), ((JavaRDDLike<?, ?>) run(component, builder).get("main")).collect());
    }

    @Test
    void outputDetailsAreValidWhenEveryConnectionHasASchema() throws Exception {
        CommonSpecBuilder builder = new THMapInput().createSpecBuilder();
        // No outputs is invalid, one output with a schema is valid, and a single null schema among
        // them makes it invalid again.
        assertFalse(builder.build().hasValidOutputDetails());
        builder.addOutput("first", "/a", Schema.create(Schema.Type.STRING));
        assertTrue(builder.build().hasValidOutputDetails());
        builder.addOutput("second", "/b", null, true);
        assertFalse(builder.build().hasValidOutputDetails());
    }

    @Test
    void eachSpecBuilderStartsWithItsComponentsContextProperties() throws Exception {
        // THMapFile and HConvertIO start with both properties, THMapInput with IgnoreSkipLines
        // only, and THMapRecord with none.
        Map<String, String> both = Map.of("IgnoreSkipLines", "true", "org.talend.transform.io.multipart", "true");
        assertEquals(both, new THMapFile().createSpecBuilder().build().contextProperties);
        assertEquals(both, new HConvertIO().createSpecBuilder().build().contextProperties);
        assertEquals(Map.of("IgnoreSkipLines", "true"), new THMapInput().createSpecBuilder().build().contextProperties);
        assertEquals(Map.of(), new THMapRecord().createSpecBuilder().build().contextProperties);
    }

    @Test
    void dieOnErrorFailsTheJobOnARejectedRecord() throws Exception {
        THMapInput component = new THMapInput();
        // dieOnError "TRUE" in capitals makes run itself throw, with the reject message as the
        // cause.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> run(component, component.createSpecBuilder()
                .setId("job").setStorageLevel("MEMORY_ONLY").setDieOnError("TRUE").setInput(input("abcdefgh"))
                .setParams(params("signatureType", "FIXED_LENGTH", "minRecLen", "3", "maxRecLen", "3"))
                .addOutput("main", "/a", Schema.create(Schema.Type.STRING))));
        assertEquals("Record 3 is shorter than the minimum record length 3", failure.getCause().getMessage());
    }
}
