/*
 * Holds an action name and a HashMap of string parameters, stored and read by key. toString prints
 * the name and then each key=value pair in the map's iteration order, which HashMap leaves
 * unspecified.
 */
package com.braranor.backup.composer;

import java.util.HashMap;
import java.util.Set;

public class Item {

    private String actionName = null;

    private HashMap<String, String> params = null;

    public Item() {
        params = new HashMap<String, String>();
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("[actionName=" + actionName + "]");
        Set<String> keys = params.keySet();

        for (String key : keys) {
            buff.append("[" + key + "=" + params.get(key) + "]");
        }
        return buff.toString();
    }

    /**
     * Returns null for a key that was never put.
     */
    public String getValue(String key) {
        return params.get(key);
    }

    protected void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * A second put for the same key replaces the value and returns the old one.
     */
    public String putValue(String key, String value) {
        return params.put(key, value);
    }
}
