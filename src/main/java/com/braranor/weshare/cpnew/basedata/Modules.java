/*
 * Kind of task an item serves; SelFileItem chooses composers by it.
 */
package com.braranor.weshare.cpnew.basedata;

public enum Modules {
    BACKUP,
    CLOUD_BACKUP,
    CHANGE_PHONE
}
