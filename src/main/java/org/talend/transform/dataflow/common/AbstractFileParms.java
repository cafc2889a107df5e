/*
 * Reads the file parameters from a JSON params string into an instance of the subclass asked for,
 * and hands them to the data-flow builders through getters.
 */
package org.talend.transform.dataflow.common;

import java.io.IOException;

import org.talend.transform.signature.SignatureType;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * File parameters read from the spec's params string, a JSON object whose keys are the property
 * names below. Lengths are kept as text; the data-flow builders parse them.
 */
public abstract class AbstractFileParms {

    /**
     * Jackson fills the private fields directly because FIELD visibility is ANY. Keys that match
     * no field are ignored, so params that carry another component's keys still parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Keys absent from the JSON leave the field defaults: null for the strings, false for the two
     * flags and 0 for skiplines.
     */
    private String signatureType;
    private String signature;
    private String minRecLen;
    private String maxRecLen;
    private String maxBlkSize;
    private String footerLen;
    private String startsWith;
    private boolean regexStart;
    private String endsWith;
    private boolean regexEnd;
    private String separator;
    private int skiplines;

    /**
     * Malformed JSON, or a value of the wrong type, surfaces as IllegalArgumentException carrying
     * the params text, because Jackson's parsing exceptions are IOExceptions.
     */
    protected static <P extends AbstractFileParms> P fromString(String params, Class<P> type) {
        try {
            return MAPPER.readValue(params, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid params: " + params, e);
        }
    }

    /**
     * The signatureType name as a SignatureType; NONE when it is absent.
     */
    public SignatureType convertSignatureType() {
        // valueOf needs the exact constant name, so an unknown or differently cased name throws
        // IllegalArgumentException.
        return signatureType == null ? SignatureType.NONE : SignatureType.valueOf(signatureType);
    }

    public String getSignature() {
        return signature;
    }

    public String getMinRecLen() {
        return minRecLen;
    }

    public String getMaxRecLen() {
        return maxRecLen;
    }

    public String getMaxBlkSize() {
        return maxBlkSize;
    }

    public String getFooterLen() {
        return footerLen;
    }

    public String getStartsWith() {
        return startsWith;
    }

    public boolean isRegexStart() {
        return regexStart;
    }

    public String getEndsWith() {
        return endsWith;
    }

    public boolean isRegexEnd() {
        return regexEnd;
    }

    public String getSeparator() {
        return separator;
    }

    public int getSkiplines() {
        return skiplines;
    }
}
