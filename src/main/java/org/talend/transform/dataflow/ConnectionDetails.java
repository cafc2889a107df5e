/*
 * Holds serializable, publicly mutable settings for one connection: an element path, a schema
 * value, a payload flag, an optional folder path and a row type. The constructors chain so that
 * each one ends up in the four-argument form that resolves the type.
 */
package org.talend.transform.dataflow;

import java.io.Serializable;

public class ConnectionDetails implements Serializable {

    private static final long serialVersionUID = 1;

    public String _elementPath;

    public String _schemaValue;

    public String _folderPath;

    public boolean _isPayload = false;

    public RowDetails.RowType _type;

    public ConnectionDetails(String pElementPath, String pSchemaValue, boolean pIsPayload, int pType) {
        _elementPath = pElementPath;
        _schemaValue = pSchemaValue;
        _isPayload = pIsPayload;
        _type = RowDetails.RowType.get(pType);
    }

    public ConnectionDetails(String pElementPath, String pSchemaValue, boolean pIsPayload) {
        // With no type given, the row type defaults to MAIN, passed by ordinal so the
        // four-argument constructor resolves it back.
        this(pElementPath, pSchemaValue, pIsPayload, RowDetails.RowType.MAIN.ordinal());
    }

    public ConnectionDetails(String pElementPath, String pSchemaValue, boolean pIsPayload, String pFolderPath) {
        this(pElementPath, pSchemaValue, pIsPayload);
        _folderPath = pFolderPath;
    }

    public ConnectionDetails(String pElementPath, String pSchemaValue, boolean pIsPayload, String pFolderPath, int pType) {
        this(pElementPath, pSchemaValue, pIsPayload, pType);
        _folderPath = pFolderPath;
    }

}
