/*
 * Converts file parameters into a Spark input configuration chosen by record signature type, in
 * two parallel forms: TdmSparkConfig for the RDD route and TdmSparkDatasetConfig for the Dataset
 * route. Both methods switch on parms.convertSignatureType() and attach only the settings that the
 * chosen type uses. Numeric limits arrive as strings and go through asValidInteger, so blank
 * fields become null. NONE, and any value without its own case, yields a config holding only the
 * path and the type.
 */
package org.talend.transform.dataflow;

import org.talend.bigdata.dataflow.DataFlowBuilder;
import org.talend.transform.dataflow.api.TdmSparkConfig;
import org.talend.transform.dataflow.common.AbstractFileParms;
import org.talend.transform.dataset.lib.TdmSparkDatasetConfig;
import org.talend.transform.signature.SignatureType;

public abstract class AbstractTdmDataFlowBuilder extends DataFlowBuilder {

	public TdmSparkConfig toTdmSparkConfig(AbstractFileParms parms, String inputPath) {
		// Switching on an enum throws NullPointerException if convertSignatureType returns null,
		// so parms must always resolve to some type.
		switch (parms.convertSignatureType()) {

		// Variable-blocked input carries the signature plus min/max record length and maximum
		// block size, each null when left blank.
		case VARIABLE_BLOCKED:
			return TdmSparkConfig.create(inputPath, SignatureType.VARIABLE_BLOCKED)
					.withSignature(parms.getSignature())
					.withMinRecLen(asValidInteger(parms.getMinRecLen()))
					.withMaxRecLen(asValidInteger(parms.getMaxRecLen()))
					.withMaxBlkSize(asValidInteger(parms.getMaxBlkSize()));
		case START_WITH:
			// Only the start tag is set here; the isRegexStart flag travels with it and no end tag
			// is given.
			return TdmSparkConfig.create(inputPath, SignatureType.START_WITH)
					.withStartTag(parms.getStartsWith(), parms.isRegexStart());
		case START_END:
			return TdmSparkConfig.create(inputPath, SignatureType.START_END)
					.withStartTag(parms.getStartsWith(), parms.isRegexStart())
					.withEndTag(parms.getEndsWith(), parms.isRegexEnd());
		case SEPARATOR:
			// Separator and skip-line count are passed exactly as parms returns them, without
			// asValidInteger.
			return TdmSparkConfig.create(inputPath, SignatureType.SEPARATOR)
					.withSeparator(parms.getSeparator())
					.withSkiplines(parms.getSkiplines());
		case FIXED_LENGTH:
			return TdmSparkConfig.create(inputPath, SignatureType.FIXED_LENGTH)
					.withMinRecLen(asValidInteger(parms.getMinRecLen()))
					.withMaxRecLen(asValidInteger(parms.getMaxRecLen()));
		// Fields input adds a footer length to the signature and record-length bounds.
		case FIELDS:
			return TdmSparkConfig.create(inputPath, SignatureType.FIELDS)
					.withSignature(parms.getSignature())
					.withMinRecLen(asValidInteger(parms.getMinRecLen()))
					.withMaxRecLen(asValidInteger(parms.getMaxRecLen()))
					.withFooterLen(asValidInteger(parms.getFooterLen()));
		case NONE:
		// NONE and any unhandled type share this branch, so a new signature type added to the enum
		// silently gets a bare config until a case is written for it.
		default:
			return TdmSparkConfig.create(inputPath, SignatureType.NONE);

		}
	}

	/**
	 * Returns null for null or "" so that unset limits stay unset; otherwise Integer.valueOf
	 * parses it, e.g. "4096" gives 4096, while "12a" or " 12" throws NumberFormatException out of
	 * the calling switch.
	 */
	private Integer asValidInteger(String raw){
		return (null==raw || raw.isEmpty())?null:Integer.valueOf(raw);		
	}

	/**
	 * Mirrors toTdmSparkConfig case for case but builds the Dataset config; a change to one switch
	 * must be repeated in the other or the two Spark routes will read the same parameters
	 * differently.
	 */
	protected TdmSparkDatasetConfig toTdmSparkDatasetConfig(AbstractFileParms parms, String inputPath) {
		switch (parms.convertSignatureType()) {

		case VARIABLE_BLOCKED:
			return TdmSparkDatasetConfig.create(inputPath, SignatureType.VARIABLE_BLOCKED)
					.withSignature(parms.getSignature())
					.withMinRecLen(asValidInteger(parms.getMinRecLen()))
					.withMaxRecLen(asValidInteger(parms.getMaxRecLen()))
					.withMaxBlkSize(asValidInteger(parms.getMaxBlkSize()));
		case START_WITH:
			return TdmSparkDatasetConfig.create(inputPath, SignatureType.START_WITH)
					.withStartTag(parms.getStartsWith(), parms.isRegexStart());
		case START_END:
			return TdmSparkDatasetConfig.create(inputPath, SignatureType.START_END)
					.withStartTag(parms.getStartsWith(), parms.isRegexStart())
					.withEndTag(parms.getEndsWith(), parms.isRegexEnd());
		case SEPARATOR:
			return TdmSparkDatasetConfig.create(inputPath, SignatureType.SEPARATOR)
					.withSeparator(parms.getSeparator())
					.withSkiplines(parms.getSkiplines());
		case FIXED_LENGTH:
			return TdmSparkDatasetConfig.create(inputPath, SignatureType.FIXED_LENGTH)
					.withMinRecLen(asValidInteger(parms.getMinRecLen()))
					.withMaxRecLen(asValidInteger(parms.getMaxRecLen()));
		case FIELDS:
			return TdmSparkDatasetConfig.create(inputPath, SignatureType.FIELDS)
					.withSignature(parms.getSignature())
					.withMinRecLen(asValidInteger(parms.getMinRecLen()))
					.withMaxRecLen(asValidInteger(parms.getMaxRecLen()))
					.withFooterLen(asValidInteger(parms.getFooterLen()));
		case NONE:
		default:
			return TdmSparkDatasetConfig.create(inputPath, SignatureType.NONE);

		}
	}

}
