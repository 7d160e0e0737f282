/*
 * Carries audio metadata (artist, album, track, duration and similar text fields) on top of the
 * MetaRes result, and flattens it into an Android Parcel and back. A Parcel holds no field names,
 * so writeToParcel and readFromParcel must handle the fields in the same order, each starting with
 * the superclass part. CREATOR rebuilds an object by running readFromParcel through the private
 * Parcel constructor.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioMetaRes extends MetaRes {
    public boolean hasthumbnail = false;
    public String artistName = null;
    public String albumTitle = null;
    public String albumArtist = null;
    public String albumArt = null;
    public String composer = null;
    public String trackTitle = null;
    public long trackNumber = -1;
    public long duration = 0;
    public String compilation = null;
    public String date = null;
    public String genre = null;

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Stored as an int, 1 for true and 0 for false; any other int read back gives false.
        this.hasthumbnail = (in.readInt() == 1) ? true : false;
        this.artistName = in.readString();
        this.albumTitle = in.readString();
        this.albumArtist = in.readString();
        this.albumArt = in.readString();
        this.composer = in.readString();
        this.trackTitle = in.readString();
        // These three strings come before trackNumber and duration, unlike the field declarations.
        // The order mirrors writeToParcel and must stay in step with it.
        this.compilation = in.readString();
        this.date = in.readString();
        this.genre = in.readString();
        this.trackNumber = in.readLong();
        this.duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.hasthumbnail ? 1 : 0);
        out.writeString(artistName);
        out.writeString(albumTitle);
        out.writeString(albumArtist);
        out.writeString(albumArt);
        out.writeString(composer);
        out.writeString(trackTitle);
        out.writeString(compilation);
        out.writeString(date);
        out.writeString(genre);
        out.writeLong(trackNumber);
        out.writeLong(duration);
    }

    public static final Parcelable.Creator<AudioMetaRes> CREATOR = new Parcelable.Creator<AudioMetaRes>() {
        @Override
        public AudioMetaRes createFromParcel(Parcel in) {
            return new AudioMetaRes(in);
        }

        @Override
        public AudioMetaRes[] newArray(int size) {
            return new AudioMetaRes[size];
        }
    };

    public AudioMetaRes() {
    }

    /**
     * Used only by CREATOR; fills every field from the parcel's current position, starting with
     * the superclass part.
     */
    private AudioMetaRes(Parcel in) {
        readFromParcel(in);
    }

    public AudioMetaRes(int code, String message) {
        super(code, message);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
