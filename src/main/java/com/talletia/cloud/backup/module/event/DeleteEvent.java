/*
 * Immutable event holding a single deleted flag that is set at construction.
 */
package com.talletia.cloud.backup.module.event;

public class DeleteEvent {
    private boolean deleted;
    public DeleteEvent(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
