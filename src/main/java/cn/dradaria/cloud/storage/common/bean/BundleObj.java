/*
 * Wraps a private Bundle as a store of string and Parcelable values by key, which can be copied
 * from another BundleObj and written to or read from a Parcel.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BundleObj {
    private Bundle mKeyValueBundle = new Bundle();

    public void init(BundleObj other) {
        // Clearing first makes this a replace, not a merge, so keys present only in this object
        // are dropped. A null argument throws NullPointerException at other.mKeyValueBundle.
        mKeyValueBundle.clear();
        mKeyValueBundle.putAll(other.mKeyValueBundle);
    }

    public void put(String key, String value) {
        mKeyValueBundle.putString(key, value);
    }

    public void put(String key, Parcelable value) {
        mKeyValueBundle.putParcelable(key, value);
    }

    public <T extends Parcelable> T getParcelable(String key) {
        return mKeyValueBundle.getParcelable(key);
    }

    public String getString(String key) {
        return mKeyValueBundle.getString(key);
    }

    public void readFromParcel(Parcel parcel) {
        mKeyValueBundle.readFromParcel(parcel);
    }

    @Override
    public String toString() {
        return mKeyValueBundle.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        mKeyValueBundle.writeToParcel(parcel, flags);
    }
}
