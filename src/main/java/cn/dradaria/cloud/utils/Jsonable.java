/*
 * Contract for objects that serialize to ParcelableJson, with a Creator that rebuilds them and
 * sizes arrays.
 */
package cn.dradaria.cloud.utils;

import org.json.JSONException;

public interface Jsonable {
    public interface Creator<T> {
        T createFromJson(ParcelableJson json) throws JSONException;
        T[] newArray(int size);
    }

    ParcelableJson toJson() throws JSONException;
}
