/*
 * Event posted by a successful bind, carrying whether the service version is compatible.
 */
package com.braranor.backup;

/**
 * bind 6939 result
 */
public class Evt6939Suc {
    private boolean success;

    public Evt6939Suc(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
