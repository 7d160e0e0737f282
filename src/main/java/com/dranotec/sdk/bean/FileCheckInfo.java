/*
 * Result of an existence check for a name: the name and whether it exists; isExists defaults to
 * false.
 */
package com.dranotec.sdk.bean;

public class FileCheckInfo {

    private boolean isExists;

    private String name;

    public String getName() {
        return name;
    }

    public boolean isExists() {
        return isExists;
    }

    public void setExists(boolean exists) {
        isExists = exists;
    }

    public void setName(String name) {
        this.name = name;
    }
}
