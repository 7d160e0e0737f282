/*
 * Holds one backup frequency value with a selection flag that starts unselected and is changed
 * only through setSelected.
 */
package com.talletia.cloud.backup.ui.entity;

public class CloudBackupFrequenceList {

    private int frequency;
    private boolean selected;

    public CloudBackupFrequenceList(int frequency) {
        this.frequency = frequency;
        this.selected = false;
    }

    public int getFrequency() {
        return frequency;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
