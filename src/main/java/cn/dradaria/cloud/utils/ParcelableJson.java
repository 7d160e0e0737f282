/*
 * A JSONObject that crosses Parcel boundaries as its JSON text: writeToParcel writes toString, and
 * CREATOR parses it back, falling back to an empty object on bad text. Its getters return null or
 * a default instead of throwing, and its putData setters log JSON errors rather than throwing, so
 * callers must check results. Binary data is stored as Base64 text and collections as JSON arrays.
 */
package cn.dradaria.cloud.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParcelableJson extends JSONObject implements Parcelable {
    public static final Creator<ParcelableJson> CREATOR = new Creator<ParcelableJson>() {

        @Override
        public ParcelableJson createFromParcel(Parcel source) {
            ParcelableJson json;
            try {
                // Must read exactly the one string that writeToParcel wrote.
                json = new ParcelableJson(source.readString());
            } catch (JSONException e) {
                e.printStackTrace();
                json = new ParcelableJson();
            }

            return json;
        }

        @Override
        public ParcelableJson[] newArray(int size) {
            return new ParcelableJson[size];
        }
    };

    public ParcelableJson() {
        super();
    }

    public ParcelableJson(String json) throws JSONException {
        super(json);
    }

    public ParcelableJson(JSONObject json) throws JSONException {
        // Copies through the text form, so later changes to the source object are not seen here.
        super(json.toString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a string.
        return 0;
    }

    public byte[] getBinaryData(String name) {
        byte[] result = null;
        // A missing or empty value returns null rather than an empty array.
        String data = getString(name);

        if (!TextUtils.isEmpty(data)) {
            result = Base64.decode(data, Base64.DEFAULT);
        }

        return result;
    }

    @Override
    public JSONArray getJSONArray(String name) {
        JSONArray jsonArray = null;

        try {
            jsonArray = super.getJSONArray(name);
        } catch (JSONException e) {
            jsonArray = null;
        }

        return jsonArray;
    }

    @Override
    public JSONObject getJSONObject(String name) {
        JSONObject result = null;

        try {
            result = super.getJSONObject(name);
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }

    public int getInt(String name, int defaultValue) {
        int result = defaultValue;

        // The has check covers a missing key. A present value that cannot convert also leaves the
        // default: getInt of a word with default 5 returns 5.
        if (has(name)) {
            try {
                result = super.getInt(name);
            } catch (JSONException e) {
            }
        }

        return result;
    }

    public long getLong(String name, long defaultValue) {
        long result = defaultValue;

        if (has(name)) {
            try {
                result = super.getLong(name);
            } catch (JSONException e) {
            }
        }

        return result;
    }

    @Override
    public String getString(String name) {
        String data = null;

        // Returns null for a missing key; NBResponse and getBinaryData rely on this.
        if (has(name)) {
            try {
                data = super.getString(name);
            } catch (JSONException e) {
            }
        }

        return data;
    }

    public void putBinaryData(String name, byte[] data) {
        putData(name, Base64.encodeToString(data, Base64.DEFAULT));
    }

    public void putCollection(String name, Collection<? extends ParcelableJson> collection) {
        // An empty collection writes no key, so a reader's getJSONArray then returns null.
        if (!collection.isEmpty()) {
            try {
                put(name, new JSONArray(collection));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void putData(String name, int data) {
        try {
            super.put(name, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putData(String name, long data) {
        try {
            super.put(name, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Under JSONObject rules, a null data removes the key instead of storing null.
     */
    public void putData(String name, String data) {
        try {
            super.put(name, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putData(String name, ParcelableJson data) {
        try {
            super.put(name, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one string; createFromParcel must read it back in the same
        // order.
        dest.writeString(toString());
    }

}
