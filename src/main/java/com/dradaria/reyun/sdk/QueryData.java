/*
 * Holds a batch query's names, JSON data array and keys. The full constructor sets all three, and
 * the empty one leaves them null.
 */
package com.dradaria.reyun.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Describe: 批量查询数据
 */
public class QueryData {
    public ArrayList<String> names;
    /**
     * json数组数据
     */
    public JSONArray jsonData;
    public List<String> keys;

    public QueryData(ArrayList<String> names, JSONArray jsonArray, List<String> keys) {
        this.names = names;
        this.jsonData = jsonArray;
        this.keys = keys;
    }

    public QueryData() {

    }
}
