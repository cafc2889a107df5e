package org.talend.transform.dataflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable specification of a transformation job: map, connections, paths and runtime settings.
 */
public class CommonSpec implements Serializable {

  /**
   * The spec is Java-serialized. With this id unchanged, an older serialized form still loads, and
   * fields it lacks get their default values.
   */
  private static final long serialVersionUID = 1L;

  /**
   * id for this job
   */
  public String id;

  /**
   * Used for selecting a map from among contending artifacts
   */
  public String version;

  /**
   * The chosen map 
   */
  public String map;
  
  /**
   * The tdm structure for the map
   */
  public String tdmStructure;

  /**
   * Connection id to input connection details.
   */
  public Map<String, ConnectionDetails> inputConnectionId2Details = new HashMap<>();
  
  /**
   * Connection id to output connection details.
   */
  public Map<String, ConnectionDetails> outputConnectionId2Details = new HashMap<>();

  /**
   * Maps connection id to its input stream.
   */
  public Map<String, Object> inputConnectionId2Stream = new HashMap<>();
  
  /**
   * Indicates whether the map requires multiple sources or not.
   */
  public boolean mapRequiresMultipleSources;
  
  /**
   * Indicates whether the map requires multiple results or not.
   */
  public boolean mapRequiresMultipleResults;

  /**
   * The params to be used for thmap
   */
  public String params;


  /**
   * The input path for the input data.
   */
  public String input;
  
  /**
   * The output path to be used when writing out data.
   */
  public String output;
  
  /**
   * Indicates whether the write to the output path should be a binary file.
   */
  public boolean isBinaryOutput;
  
  /**
   * The spark storage level name.
   */
  public String storageLevel;
  
  /**
   * Indicates whether to die on error.
   */
  public String dieOnError;
  
  /**
   * A map of context variable names and values.
   */
  public Map<String, String> contextProperties = new HashMap<>();
  
  /**
   * Indicates Eclipse runtime required.
   */
  public String requiresEclipseRuntime;
  
  /**
   * Indicates DSQL runtime required.
   */
  public String requiresDSQLRuntime;

  /**
   * Governs whether DatasetLib can be used for the dataflow.
   */
  public boolean useDatasetLib;

  /**
   * Determines if at least one output connection exists with connection details
   * 
   * @return true iff at least one output connection exists and all output connections
   * have connection details with a schema.
   */
  public boolean hasValidOutputDetails() {
    // A null details value counts as invalid, as does details with no schema, which is what
    // addOutput stores when given a null Schema.
    for (String connectionId : outputConnectionId2Details.keySet()) {
      ConnectionDetails outputDetails = outputConnectionId2Details.get(connectionId);
      if (outputDetails == null || outputDetails._schemaValue == null) {
        return false;
      }
    }
    // Checked after the loop so an empty map gives false instead of a vacuous true.
    return !outputConnectionId2Details.isEmpty();
  }
  
}
