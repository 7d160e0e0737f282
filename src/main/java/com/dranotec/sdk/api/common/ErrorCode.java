/*
 * Integer error codes shared by the API layer. Request-level codes run from -1000 to -995, server
 * business codes sit near -2000, and success is zero under two names, ERROR_OK and SUCCESS.
 * ERROR_INVALID_REFRESH_TOKEN is the only positive code.
 */
package com.dranotec.sdk.api.common;

/**
 * API定义错误信息
 */
public class ErrorCode {

    /**
     * 服务端网络错误
     */
    public static final int ERROR_NETWORK_ERROR = -1000;

    /**
     * 参数错误
     */
    public static final int ERROR_BAD_PARA = -999;

    /**
     * 请求取消
     */
    public static final int ERROR_CANCELLED = -996;

    /**
     * 服务器返回错误码
     */
    public static final int ERROR_RESPONSE_CODE_ERROR = -995;

    /**
     * 服务器返回为空
     */
    public static final int ERROR_SERVER_RETURN_EMPTY = -997;

    /**
     * 网络请求正常
     */
    public static final int ERROR_OK = 0;

    public static final int ERROR_INVALID_REFRESH_TOKEN = 4001;

    /**
     * 错误类型
     */
    public final static int SUCCESS = 0;

    /**
     * 权限认证失败
     */
    public final static int AUTH_ERROR = -2001;

    /**
     * 请求参数异常
     */
    public final static int PARAMS_ERROR = -2002;

    public final static int NAME_DUPLICATE = -2003;

    /**
     * 空间不足
     */
    public final static int SPACE_NOT_ENOUGH = -2011;
}
