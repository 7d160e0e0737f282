/*
 * Holds one synced record as a JSON object and moves it between a local database row and the
 * server's JSON form. The DoubleKeyMap pairs each cursor column (first key) with a JSON key
 * (second key) and a DataType. Either initData fills this object, from the cursor's current row or
 * from a server JSONObject. putDataToLoaclContentValues and putDataToServerJsonObject then copy
 * the mapped keys back out. equals and hashCode rely on getToken, a signature over the mapped
 * values that is cached until the next initData.
 */
package cn.dradaria.cloud.sync.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.DataType;
import cn.dradaria.cloud.utils.DigestSignUtil;
import cn.dradaria.cloud.utils.DoubleKeyMap;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncStructured extends ParcelableJson implements Cloneable  {
    public SyncStructured(final String localMimeType, final String serverMimeTpye,
            final DoubleKeyMap<String, String, DataType> keyMap) {
        // The fields are assigned under the same monitor that getToken locks, so a thread that
        // later enters getToken sees them set.
        synchronized (this) {
            mLocalMimeType = localMimeType;
            mServerMimeType = serverMimeTpye;
            mKeyMap = keyMap;
        }
    }

    /**
     * Copies one column of the cursor's current row into this JSON under the column's mapped key.
     * It returns quietly when the column is missing from the cursor or the column is not in
     * mKeyMap.
     */
    private void putData(final Cursor cursor, final String key) {
        final DataType type = mKeyMap.getValueByFirstKey(key);
        final String jsonKey = mKeyMap.getSecondKey(key);
        final int index = cursor.getColumnIndex(key);
        if ((index < 0) || (type == null) || (jsonKey == null)) {
            return ;
        }
        switch (type) {
        case Integer:
        case Boolean: {
            // Boolean columns are read with getInt as well, so a true flag is stored as the number
            // 1, not as a JSON boolean.
            final int value = cursor.getInt(index);
            putData(jsonKey, value);
            break;
        }
        case String: {
            final String value = cursor.getString(index);
            // Empty or null strings are not written, and initData removes nothing first, so the
            // key keeps whatever value an earlier load left there.
            if (!TextUtils.isEmpty(value)) {
                putData(jsonKey, value);
            }
            break;
        }
        case Long: {
            final long value = cursor.getLong(index);
            putData(jsonKey, value);
            break;
        }
        case Binary: {
            final byte[] bytes = cursor.getBlob(index);
            if (bytes != null) {
                // Blobs go through putBinaryData, and putToContentValues reads them back with
                // getBinaryData.
                putBinaryData(jsonKey, bytes);
            }
            break;
        }
        default:
            // The initData loop catches this exception, prints it and goes on with the next
            // column.
            throw new IllegalArgumentException("unsupport data type:"+ type);
        }
    }

    /**
     * The reverse of the cursor reader: it takes the value under a JSON key and writes it into
     * ContentValues under the mapped column name.
     */
    private void putToContentValues(final ContentValues values, final String key) {
        final DataType type = mKeyMap.getValueBySecondKey(key);
        final String columnKey = mKeyMap.getFirstKey(key);
        if (type == null) {
            return ;
        }
        switch (type) {
        case Integer:
        case Boolean: {
            // -1 marks "absent". A missing key gives -1 and is skipped, and a stored 0 is written.
            // Any stored negative number, such as -5, is also left out.
            final int value = getInt(key, -1);
            if (value >= 0) {
                values.put(columnKey, value);
            }
            break;
        }
        case String: {
            final String value = getString(key);
            if (!TextUtils.isEmpty(value)) {
                values.put(columnKey, value);
            }
            break;
        }
        case Long: {
            final long value = getLong(key, -1);
            if (value >= 0) {
                values.put(columnKey, value);
            }
            break;
        }
        case Binary: {
            final byte[] value = getBinaryData(key);
            if (value != null) {
                values.put(columnKey, value);
            }
            break;
        }
        default:
            // Types outside the four handled ones are skipped here, while the cursor reader throws
            // for them.
            break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Any SyncStructured subclass can match through instanceof. Mime types and key maps play
        // no part; only the token is compared.
        if (obj instanceof SyncStructured) {
            final SyncStructured other = (SyncStructured) obj;
            // Two records count as equal when their tokens are equal.
            if (this.getToken().equals(other.getToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token is a digest over the string value of every mapped JSON key. It is built once and
     * cached until either initData clears it.
     */
    public String getToken() {
        // Only second keys (the JSON names) are read, so JSON entries outside mKeyMap never change
        // the token.
        synchronized (this) {
            if (mToken == null) {
                final Map<String, String> params = new HashMap<String, String>();
                for (String key : mKeyMap.secondKeySet()) {
                    params.put(key, getString(key));
                }
                mToken = DigestSignUtil.genSign(params);
            }
            return mToken;
        }
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not yet computed", so a token whose hash really is 0 is rehashed on each
        // call with the same result.
        if (mHashCode == 0) {
            mHashCode = getToken().hashCode();
        }
        return mHashCode;
    }

    public String getLocalMimeType() {
        return mLocalMimeType;
    }

    public String getServerMimeType() {
        return mServerMimeType;
    }

    /**
     * Reads whatever row the cursor is positioned on, so the caller must move it first. The caches
     * are cleared before anything else, so they are dropped even when mKeyMap is null.
     */
    public void initData(final Cursor cursor) {
        mHashCode = 0;
        mToken = null;
        if (mKeyMap == null) {
            return ;
        }
        // Each column is guarded on its own, so one failing column does not stop the rest from
        // loading.
        for (String key : mKeyMap.firstKeySet()) {
            try {
                putData(cursor, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mKeyMap must be non-null here. The caller's ContentValues is filled in place and returned
     * for chaining.
     */
    public ContentValues putDataToLoaclContentValues(final ContentValues values) {
        Objects.requireNonNull(values);
        for (String key : mKeyMap.secondKeySet()) {
            putToContentValues(values, key);
        }
        return values;
    }

    /**
     * The null check on object runs only after the map check, so a null object with a null map
     * returns without error.
     */
    public void initData(final JSONObject object) {
        mHashCode = 0;
        mToken = null;
        if (mKeyMap == null) {
            return ;
        }
        Objects.requireNonNull(object);
        for (String key : mKeyMap.secondKeySet()) {
            try {
                // Here the JSON argument is the source and this object is the target.
                putData(object, this, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The arguments are the other way round from initData(JSONObject): this object is the source
     * and the given object is the target. A key that fails to parse is printed and skipped.
     */
    public ParcelableJson putDataToServerJsonObject(final ParcelableJson object) {
        Objects.requireNonNull(object);
        for (String key : mKeyMap.secondKeySet()) {
            try {
                putData(this, object, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Copies one mapped key from one JSON object to another with its declared type. A key missing
     * from the source or absent from mKeyMap is skipped.
     */
    private void putData(final JSONObject json, final ParcelableJson contentValues, final String jsonKey)
            throws JSONException {
        final DataType type = mKeyMap.getValueBySecondKey(jsonKey);
        if (!json.has(jsonKey) || (type == null) || (jsonKey == null)) {
            return;
        }

        switch (type) {
        case Integer:
        case Boolean: {
            // getInt and getLong throw JSONException when the value cannot be read as a number,
            // and both callers catch it per key.
            final int value = json.getInt(jsonKey);
            contentValues.putData(jsonKey, value);
            break;
        }
        case String:
        case Binary: {
            // Binary values are copied through getString as their stored string form, not through
            // putBinaryData.
            final String value = json.getString(jsonKey);
            if (!TextUtils.isEmpty(value)) {
                contentValues.putData(jsonKey, value);
            }
            break;
        }
        case Long: {
            final long value = json.getLong(jsonKey);
            contentValues.putData(jsonKey, value);
            break;
        }
        default:
            throw new IllegalArgumentException("unsupport data type:"+ type);
        }
    }

    /**
     * Cached signature from getToken, null until first computed.
     */
    private String mToken;
    /**
     * Cached hash of the token; 0 means not computed.
     */
    private int mHashCode = 0;
    private String mLocalMimeType;
    private String mServerMimeType;
    /**
     * First key is the column name, second key is the JSON name, and the value is that field's
     * DataType.
     */
    private DoubleKeyMap<String, String, DataType> mKeyMap;
};
