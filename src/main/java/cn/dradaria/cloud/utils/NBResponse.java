/*
 * Server reply holding an integer code and a message parsed from JSON text; code 0 means success.
 */
package cn.dradaria.cloud.utils;

import org.json.JSONException;

public class NBResponse extends ParcelableJson {
    public static final Jsonable.Creator<NBResponse> CREATOR = new Jsonable.Creator<NBResponse>() {

        @Override
        public NBResponse createFromJson(ParcelableJson json) throws JSONException {
            // Rebuilds by reparsing the JSON text so the constructor extracts code and message.
            return new NBResponse(json.toString());
        }

        @Override
        public NBResponse[] newArray(int size) {
            return new NBResponse[size];
        }
    };

    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private int mCode;
    private String mMessage;

    /**
     * Sets only the fields; the inherited JSON object stays empty.
     */
    public NBResponse(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public NBResponse(String json) throws JSONException {
        super(json);
        // A missing or non-integer code throws JSONException, while a missing message yields null
        // through the getString override.
        mCode = getInt(KEY_CODE);
        mMessage = getString(KEY_MESSAGE);
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isOK() {
        return mCode == 0;
    }
}
