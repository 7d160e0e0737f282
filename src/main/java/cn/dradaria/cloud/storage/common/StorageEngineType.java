/*
 * Maps each storage engine kind to a stable integer and an action string, and parses either value
 * back to a constant.
 */
package cn.dradaria.cloud.storage.common;

public enum StorageEngineType {

    UNKNOWN(0, ""),
    NUBIA_PCS(1, "nubia.cloud.action.NubiaPCSEngine"),      //努比亚云盘PCS引擎
    BAIDU_PCS(2, "nubia.cloud.action.BaiduPCSEngine"),      //百度PCS引擎
    QINIU_PCS(3, "nubia.cloud.action.QiNiuPCSEngine"),      //七牛PCS引擎
    ALI_PCS(4, "nubia.cloud.action.ALiPCSEngine");          //阿里PCS引擎

    private final int mValue;
    private final String mAction;

    private StorageEngineType(int value, String action) {
        mValue = value;
        mAction = action;
    }

    /**
     * Parse the {@code StorageEngineType} from its action string.
     */
    public static StorageEngineType valueOfAction(String action) {
        // Linear scan in declaration order; a null or unmatched action yields UNKNOWN rather than
        // an exception.
        for (StorageEngineType e : values()) {
            if (action != null && action.equals(e.mAction)) {
                return e;
            }
        }
        return UNKNOWN;
    }

    /**
     * Parse the {@code StorageEngineType} from integer.
     */
    public static StorageEngineType valueOf(int value) {
        // Unmatched integers, such as 9, fall back to UNKNOWN, so callers cannot tell them apart
        // from an explicit 0.
        for (StorageEngineType e : values()) {
            if (e.mValue == value) {
                return e;
            }
        }
        return UNKNOWN;
    }

    public String getAction() {
        return mAction;
    }

    public int intValue() {
        return mValue;
    }

}
