/*
 * Carries one float across binder: writeToParcel writes it and CREATOR reads it back into a new
 * entry, so a value of 2.5 arrives as 2.5.
 */
package com.talletia.settings.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsEntry implements Parcelable {
    public static final Parcelable.Creator<SettingsEntry> CREATOR = new Parcelable.Creator<SettingsEntry>() {
        @Override
        public SettingsEntry createFromParcel(Parcel in) {
            SettingsEntry entry = new SettingsEntry();
            float value = in.readFloat();
            entry.mValue = value;
            return entry;
        }

        @Override
        public SettingsEntry[] newArray(int size) {
            return null;
        }
    };
    private float mValue;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay the single float that createFromParcel reads; adding a field means changing
        // both methods in the same order.
        dest.writeFloat(mValue);
    }
}
