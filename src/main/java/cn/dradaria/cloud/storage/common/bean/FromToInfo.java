/*
 * Holds a source and a target path on top of BaseBean's id and user id. The public constructors
 * normalise both paths through FileUtil.genPath, while Parcel reads, init and the setters store
 * strings as they are given.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.CommonUtil;

/***
 * a file task contains source and target
 *
 */
public class FromToInfo extends BaseBean implements Parcelable {
    private String source;//源
    private String target;//到哪

    public static final Parcelable.Creator<FromToInfo> CREATOR = new
            Parcelable.Creator<FromToInfo>() {

                @Override
                public FromToInfo createFromParcel(Parcel in) {
                    return new FromToInfo(in);
                }

                @Override
                public FromToInfo[] newArray(int size) {
                    return new FromToInfo[size];
                }
            };

    /**
     * Package-private so subclasses can start from an empty object that readFromParcel or init
     * then fills.
     */
    FromToInfo() {
    }

    public FromToInfo(String source, String target) {
        // Uses id -1 and a null user id.
        this(source, target, -1, null);
    }

    public FromToInfo(String source, String target, int mId, String mUserId) {
        super(mId, mUserId);
        this.source = FileUtil.genPath(source);
        this.target = FileUtil.genPath(target);
    }

    private FromToInfo(Parcel in) {
        super();
        readFromParcel(in);
    }

    public void init(FromToInfo src) {
        super.init(src);
        // source is copied unconditionally, while target keeps its previous value unless src's
        // target passes CommonUtil.isSafePath.
        this.source = src.source;
        //PATH 不合法的话不会被赋值
        if (CommonUtil.isSafePath(src.target)) {
            this.target = src.target;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // BaseBean's fields come first, matching the order writeToParcel uses.
        super.readFromParcel(in);
        this.source = in.readString();
        this.target = in.readString();
    }

    @Override
    public String toString() {
        return new StringBuilder(512)
                .append("source:").append(source)
                .append(" target:").append(target)
                .append(" ")
                .append(super.toString())
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.source);
        dest.writeString(this.target);
    }

    public  String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    /**
     * The argument becomes the whole target path and is stored without genPath.
     */
    public void renameTarget(String newName) {
        this.target = newName;
    }

    /**
     * Stored as given, without genPath.
     */
    public void setNewSource(String newSource) {
        this.source = newSource;
    }
}
