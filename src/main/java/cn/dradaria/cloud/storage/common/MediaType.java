package cn.dradaria.cloud.storage.common;

public enum MediaType {

    UNKNOWN(0),          //未知
    IMAGE(1),            //图片
    AUDIO(2),            //音频
    VIDEO(3),            //视频
    DOC(4),              //文档
    APP(5),              //应用
    ZIP(6);              //压缩文件

    private final int mValue;

    private MediaType(int value) {
        mValue = value;
    }

    /**
     * Parse the {@code MediaType} from integer.
     */
    public static MediaType valueOf(int value) {
        for (MediaType e : values()) {
            if (e.mValue == value) {
                return e;
            }
        }
        return UNKNOWN;
    }

    public int intValue() {
        return mValue;
    }

}
