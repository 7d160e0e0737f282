package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result and task base that crosses the storage binder: an error code and message (0 is success), and the
 * request and task ids a call is matched by. Subclasses write their own fields after these.
 */
public class BaseBean implements Parcelable {

    public String requestId;
    public String taskId;
    public int errorCode;
    public String errorMessage;

    public BaseBean() {
    }

    public BaseBean(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public void init(BaseBean src) {
        this.requestId = src.requestId;
        this.taskId = src.taskId;
        this.errorCode = src.errorCode;
        this.errorMessage = src.errorMessage;
    }

    public void readFromParcel(Parcel in) {
        requestId = in.readString();
        taskId = in.readString();
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(taskId);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return errorMessage;
    }

    public void setMessage(String message) {
        this.errorMessage = message;
    }

    @Override
    public String toString() {
        return "requestId:" + requestId + " taskId:" + taskId + " errorCode:" + errorCode + " errorMessage:" + errorMessage;
    }
}
