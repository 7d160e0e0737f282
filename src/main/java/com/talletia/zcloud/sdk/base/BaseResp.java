/*
 * Generic response envelope with a payload, a description and an error code; AsyncBaseNetCall
 * treats errCode 0 as success and unwraps data.
 */
package com.talletia.zcloud.sdk.base;

public class BaseResp<T> {
    private T data;
    private String desc;
    /**
     * A response without errCode keeps the default 0 after parsing, so it counts as success.
     */
    private int errCode;

    public T getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        return "BaseResp{" +
                "errCode=" + errCode +
                ", desc='" + desc + '\'' +
                ", data=" + data +
                '}';
    }
}
