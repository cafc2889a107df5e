/*
 * Collects job settings into one CommonSpec through chained setters, each writing a single field
 * and returning the builder. build() returns that same instance rather than a copy, so setter
 * calls made afterwards still change a spec already handed out. The addOutput overloads register
 * output connection details by tag, storing the Avro schema as its JSON text via Schema.toString()
 * (null stays null). The addInput overloads record the input stream and, optionally, its details.
 */
package org.talend.transform.dataflow;

import org.apache.avro.Schema;
import org.talend.bigdata.dataflow.Builder;
import org.talend.bigdata.dataflow.SpecException;

public class CommonSpecBuilder implements Builder<CommonSpec, SpecException> {

  /**
   * One spec instance shared by every setter and returned by build.
   */
  private final CommonSpec _spec = new CommonSpec();

  public CommonSpecBuilder setInput(String input) throws SpecException {
    _spec.input = input;
    return this;
  }

  public CommonSpecBuilder setOutput(String output) throws SpecException {
      // Delegates with isBinaryOutput false, so calling this after setOutput(path, true) clears
      // the binary flag.
      return setOutput(output, false);
  }

  public CommonSpecBuilder setOutput(String output, boolean isBinaryOutput) throws SpecException {
    _spec.output = output;
    _spec.isBinaryOutput = isBinaryOutput;
    return this;
  }

  public CommonSpecBuilder addOutput(String tag, String element, Schema schema) throws SpecException {
    // A second addOutput with the same tag replaces the earlier details; this overload marks the
    // connection as non-payload.
    _spec.outputConnectionId2Details.put(tag, new ConnectionDetails(element, (schema != null)? schema.toString():null, false));
    return this;
  }
  
  public CommonSpecBuilder addOutput(String tag, String element, Schema schema, int outputType) throws SpecException {
    // Same as above but also passes the outputType code through to ConnectionDetails.
    _spec.outputConnectionId2Details.put(tag, new ConnectionDetails(element, (schema != null)? schema.toString():null, false, outputType));
    return this;
  }
  
  public CommonSpecBuilder addOutput(String tag, String element, Schema schema, boolean isPayload) throws SpecException {
    _spec.outputConnectionId2Details.put(tag, new ConnectionDetails(element, (schema != null)? schema.toString():null, isPayload));
    return this;
  }
  
  public CommonSpecBuilder addOutput(String tag, String element, Schema schema, boolean isPayload, int outputType) throws SpecException {
    _spec.outputConnectionId2Details.put(tag, new ConnectionDetails(element, (schema != null)? schema.toString():null, isPayload, outputType));
    return this;
  }
  
  /**
   * The stream is always stored; a null details entry is added only when the tag has none yet, so
   * details set by the longer addInput overloads survive and every input tag appears as a key in
   * both maps.
   */
  public CommonSpecBuilder addInput(String tag, Object data_i) throws SpecException {
    _spec.inputConnectionId2Stream.put(tag, data_i);
    ConnectionDetails connectionDetails = _spec.inputConnectionId2Details.get(tag);
    if (connectionDetails == null) // we only provide a null connection details in this case
      _spec.inputConnectionId2Details.put(tag, null);
    return this;
  }

  public CommonSpecBuilder addInput(String tag, String recordPath, Object data_i, Schema schema) throws SpecException {
    // Details are registered before delegating so that the null guard in addInput finds them and
    // leaves them in place.
    _spec.inputConnectionId2Details.put(tag, new ConnectionDetails(recordPath, (schema != null)? schema.toString():null, false));
    addInput(tag, data_i);
    return this;
  }
  
  public CommonSpecBuilder addInput(String tag, String recordPath, Object data_i, Schema schema, boolean isPayload) throws SpecException {
    // Same as above with an explicit payload flag.
    _spec.inputConnectionId2Details.put(tag, new ConnectionDetails(recordPath, (schema != null)? schema.toString():null, isPayload));
    addInput(tag, data_i);
    return this;
  }

  public CommonSpecBuilder setId(String id) throws SpecException {
    _spec.id = id;
    return this;
  }

  public CommonSpecBuilder setVersion(String version) throws SpecException {
    _spec.version = version;
    return this;
  }

  public CommonSpecBuilder setMap(String map) throws SpecException {
    _spec.map = map;
    return this;
  }

  public CommonSpecBuilder setTdmStructure(String tdmStructure) throws SpecException {
    _spec.tdmStructure = tdmStructure;
    return this;
  }
  
  public CommonSpecBuilder setStorageLevel(String storageLevel) throws SpecException {
    _spec.storageLevel = storageLevel;
    return this;
  }
  
  public CommonSpecBuilder setDieOnError(String dieOnError) throws SpecException {
    _spec.dieOnError = dieOnError;
    return this;
  }
  
  public CommonSpecBuilder setRequiresEclipseRuntime(String requiresEclipseRuntime) throws SpecException {
    _spec.requiresEclipseRuntime = requiresEclipseRuntime;
    return this;
  }
  
  public CommonSpecBuilder addContextProperty(String key, String value) {
    // A repeated key overwrites the earlier value.
    _spec.contextProperties.put(key, value);
    return this;
  }
  
  public CommonSpecBuilder setMapRequiresMultipleSources(boolean mapRequiresMultipleSources) {
      _spec.mapRequiresMultipleSources = mapRequiresMultipleSources;
      return this;
  }

  public CommonSpecBuilder setMapRequiresMultipleResults(boolean mapRequiresMultipleResults) {
      _spec.mapRequiresMultipleResults = mapRequiresMultipleResults;
      return this;
  }
  
  public CommonSpecBuilder setParams(String params) throws SpecException {
    _spec.params = params;
    return this;
  }

  @Override
  public CommonSpec build() throws SpecException {
    // No validation happens here; callers can check hasValidOutputDetails on the result.
    return _spec;
  }

  public CommonSpecBuilder setRequiresDSQLRuntime(String requiresDSQLRuntime) throws SpecException {
    _spec.requiresDSQLRuntime = requiresDSQLRuntime;
    return this;
  }      
  
  /**
   * Selects the dataflow implementation.
   */
  public CommonSpecBuilder setUseDatasetLib(boolean useDatasetLib){
    _spec.useDatasetLib = useDatasetLib;
    return this;
  }
  
}
