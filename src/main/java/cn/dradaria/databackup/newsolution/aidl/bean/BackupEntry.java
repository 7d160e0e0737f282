/*
 * Carries one backup record between processes as name, path, hash, type and count. writeToParcel
 * and CREATOR move the fields in the same order, so a change to one must be mirrored in the other.
 */
package cn.dradaria.databackup.newsolution.aidl.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupEntry implements Parcelable {

    private String name;
    private String path;
    private String hash;
    private int type;
    private int count;
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(hash);
        dest.writeInt(type);
        dest.writeInt(count);        
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<BackupEntry> CREATOR = 
            new Creator<BackupEntry>() {
        
        @Override
        public BackupEntry createFromParcel(Parcel source) {
            // Fields are filled straight from the parcel in write order, name first and count
            // last; name, hash and count have no getters here.
            BackupEntry entry = new BackupEntry();
            entry.name = source.readString();
            entry.path = source.readString();
            entry.hash = source.readString();
            entry.type = source.readInt();
            entry.count = source.readInt();
            return entry;
        }

        @Override
        public BackupEntry[] newArray(int size) {
            return new BackupEntry[size];
        }
        
    };
    
    public int getType() {
        return type;
    }
    
    public String getPath() {
        return path;
    }

}
