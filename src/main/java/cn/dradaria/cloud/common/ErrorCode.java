/*
 * Maps numeric result codes to named errors, each with a string resource id and a fallback text.
 * Callers turn a code into a constant with fromCode, then ask for display text with getMessage,
 * which prefers the localized resource whenever a usable Context is passed.
 */
package cn.dradaria.cloud.common;

import android.content.Context;

public enum ErrorCode {

    ACCOUNT_NETWORK_ERROR(-1, R.string.common_net_error, "没有网络，请检查网络！"),
    /**
     * Both password errors share one resource but keep distinct codes, so fromCode still tells
     * them apart.
     */
    ACCOUNT_PASSWORD_ERROR(2001, R.string.common_password_error, "密码错误"),
    ACCOUNT_PASSWORD_ERROR_2(2130, R.string.common_password_error, "密码错误"),
    /**
     * 帐号鉴权错误
     */
    ACCOUNT_TOKEN_INVALID(1002, R.string.common_account_token_invalid, "帐号信息过期"),

    CLOUD_TOKEN_INVALID(1003, R.string.common_cloud_token_invalid, "登陆信息过期，请重试"),

    CLOUD_SESSION_INVALID(1007, R.string.common_cloud_session_invalid, "登陆信息过期或帐号发生变化，请重登陆"),
    /**
     * 未知错误
     */
    UNKNOWN_ERROR(-10000, R.string.common_unknow_error, "未知错误"),
    /**
     * 模块不存在
     */
    MODULE_NOT_EXISTS(-10001, R.string.common_module_not_exist, "模块不存在"),

    /**
     * 网络不可用
     */
    NETWORK_UNAVAILABLE(-10002, R.string.common_net_unavailable, "没有网络，请检查网络"),

    /**
     * 网络异常
     */
    NETWORK_ERROR(-10003, R.string.common_net_error, "网络异常"),

    /**
     * 帐号不存在，未登录帐号
     */
    ACCOUNT_NOT_EXISTS(-10004, R.string.common_account_not_exist, "帐号未登录"),

    /**
     * 登陆云服务失败
     */
    ACCOUNT_LOGIN_ERROR(-10005, R.string.common_account_login_error, "登陆云服务失败"),
    /**
     * 服务器错误
     */
    SERVER_ERROR(-10006, R.string.common_server_error, "服务器异常，数据格式错误"),

    /**
     * 同步操作出错
     */
    SYNC_ERROR(-2000, R.string.common_sync_error, "同步出现错误"),
    /**
     * 同步操作太频繁了
     */
    SYNC_TOO_FREQUENT(-2001, R.string.common_sync_too_frequent, "同步操作太频繁了，请30s后重试"),
    /**
     * 同步取消
     */
    SYNC_CANCEL(-2002, R.string.common_sync_cancle, "同步取消"),

    SYNC_DISABLE(-2003, R.string.common_sync_disable, "同步开关为关闭状态"),

    SYNC_DATA_NOT_CHANGED(-2004, 0, "本地内容没有修改"),
    /**
     * 设备号为空
     */
    NO_DEVICE_ID(1005, R.string.common_no_device_id, "设备号为空"),

    /**
     * 扩容出错
     */
    BIND_BAIDU_ERROR(-3001, R.string.common_bind_baidu_error, "扩容出错"),

    /**
     * A resource id of 0, here, in the entries below and at SYNC_DATA_NOT_CHANGED, makes
     * getMessage return the default text whatever Context is passed.
     */
    BINDER_ERROR(-3002, 0, "remote exception"),
    /**
     * 百度登陆出错
     */
    LOGIN_BAIDU_ERROR(-3003, 0, "设置->应用程序->云服务->清除数据，然后重试"),

    FILE_TASK_ALREADY_EXIST(-3004, 0, "任务已存在，请不要重复创建"),

    XCLOUD_SERVER_ERROE(39010, 0, "xcloud remote service exception"),

    FILE_NOT_EXIST(31066, 0, "file not exist");

    private final int code;
    private final int messageResId;
    private final String defaultMessage;

    ErrorCode(int code, int messageResId, String defaultMessage) {
        this.code = code;
        this.messageResId = messageResId;
        this.defaultMessage = defaultMessage;
    }

    /**
     * A linear scan that returns the first constant whose code matches. No two constants share a
     * code, so order does not matter. An unlisted code, e.g. 500, falls through to UNKNOWN_ERROR
     * (-10000) rather than null.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode value : ErrorCode.values()) {
            if (value.code == code) {
                return value;
            }
        }

        return UNKNOWN_ERROR;
    }

    /**
     * Falls back to the default text when there is no Context, no resource id or no Resources. For
     * example, getMessage(null) on SERVER_ERROR returns its built-in text without touching
     * resources.
     */
    public synchronized String getMessage(Context context) {
        if (context == null || messageResId == 0 || context.getResources() == null) {
            return defaultMessage;
        }
        return context.getResources().getString(messageResId);
    }

    public int getCode() {
        return code;
    }
}
