package com.braranor.vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed property line: name, parameters, the decoded value split at unescaped ';', and the
 * raw bytes of a BASE64 value.
 */
public class VCardProperty {
    public String name;
    public String group;
    public final Map<String, List<String>> params = new HashMap<String, List<String>>();
    public String rawValue;
    public List<String> values = new ArrayList<String>();
    public byte[] bytes;

    public void addParam(String key, String value) {
        key = key.toUpperCase();
        List<String> list = params.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            params.put(key, list);
        }
        list.add(value);
    }

    /** TYPE values, including the bare ones of vCard 2.1 ("TEL;CELL"), upper-cased except labels. */
    public List<String> getTypes() {
        List<String> types = params.get("TYPE");
        List<String> result = new ArrayList<String>();
        if (types != null) {
            for (String t : types) {
                for (String s : t.split(",")) {
                    // a custom label ("X-Boat") keeps its case
                    result.add(s.trim().toUpperCase().startsWith("X-") ? s.trim() : s.trim().toUpperCase());
                }
            }
        }
        return result;
    }

    public String getParam(String key) {
        List<String> list = params.get(key);
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    public String getValue(int index) {
        return index < values.size() ? values.get(index) : "";
    }
}
