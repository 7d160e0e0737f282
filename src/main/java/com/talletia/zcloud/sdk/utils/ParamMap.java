/*
 * Builds a string-keyed parameter map through chained put calls; getParams returns the backing map
 * itself, so later puts show through it.
 */
package com.talletia.zcloud.sdk.utils;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {

    private Map<String, Object> params = new HashMap<>();

    public static ParamMap create(){
        return new ParamMap();
    }

    public Map<String, Object> getParams(){
        return this.params;
    }

    public ParamMap put(String key, Object obj){
        this.params.put(key, obj);
        return this;
    }
}
