/*
 * Turns a JSON reply shaped like {"data":[...]} into a List by handing each array element to the
 * wrapped per-item creator. createFromJson never throws: a missing or null data array yields an
 * empty list, and an element that fails to parse is dropped.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageDataListCreator<T> implements Jsonable.Creator<List<T>> {
    private static final String KEY_DATA = "data";

    private final Jsonable.Creator<T> mCreator;

    public GarbageDataListCreator(Jsonable.Creator<T> creator) {
        mCreator = creator;
    }

    /**
     * Throws when the data key is absent or its array is null, so createFromJson can fall back to
     * an empty list.
     */
    private List<T> handlerJson(ParcelableJson json) throws JSONException {
        if (json.has(KEY_DATA)) {
            JSONArray jsonArray = json.getJSONArray(KEY_DATA);
            if (jsonArray != null) {
                return handlerJsonArray(jsonArray);
            }
        }
        throw new JSONException("data error");
    }

    private List<T> handlerJsonArray(JSONArray jsonArray) throws JSONException {
        List<T> list = new ArrayList<>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject srcJsonObject = jsonArray.getJSONObject(i);
            ParcelableJson parcelableJson;
            // An item that fails to parse is skipped, the rest are still collected
            try {
                // Each element is copied into its own ParcelableJson through its string form,
                // because the item creator accepts only ParcelableJson.
                parcelableJson = new ParcelableJson(srcJsonObject.toString());
                list.add(mCreator.createFromJson(parcelableJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    @Override
    public List<T> createFromJson(ParcelableJson json) {
        try {
            return handlerJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Collections.emptyList is immutable, so a caller that tries to add to this result gets an
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<T>[] newArray(int size) {
        throw new UnsupportedOperationException();
    }
}
