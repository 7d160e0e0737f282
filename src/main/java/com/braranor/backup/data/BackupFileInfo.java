package com.braranor.backup.data;

import java.io.Serializable;

/**
 * The fixed serialVersionUID keeps earlier serialized instances readable.
 */
public class BackupFileInfo implements Serializable {
    private static final long serialVersionUID = -1;
}
