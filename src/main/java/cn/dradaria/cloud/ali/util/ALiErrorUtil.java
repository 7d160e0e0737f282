/*
 * Maps the numeric error codes of this cloud module to Chinese message strings, with
 * getErrorMessage turning a code into its text through a single switch. The codes come in loose
 * groups: negative codes from -1001 to -1999, a TB_ERROR run from -1000 to -994, download and
 * stream codes from 50000 to 50016, task codes from 60000 to 60002, and a few others such as 500,
 * 31061 and -2001 to -3000. Beside the table, aLiLog forwards debug text to LogUtil.d_tag and
 * isWifiConnected asks the Android ConnectivityManager about Wi-Fi. Nothing but constants is held,
 * so the methods need no call order.
 */
package cn.dradaria.cloud.ali.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dradaria.cloud.utils.LogUtil;

/**
 * Holds only static members, so callers use the constants and methods without creating an
 * instance.
 */
public class ALiErrorUtil {

    /**
     * aLi 接口的tag标识
     */
    public static final String ALITAG = "nubiaCloud_ALi_";

    /**
     * Lets the caller choose the log tag; the message is handed to LogUtil.d_tag unchanged.
     */
    public static void aLiLog(String alitag, String message) {

        LogUtil.d_tag(alitag, message);

    }

    /**
     * Same as the two-argument form but always tags with ALITAG, so callers without a tag of their
     * own share one log tag.
     */
    public static void aLiLog(String message) {

        LogUtil.d_tag(ALITAG, message);

    }

    /**
     * 0	成功请求	请求成功
     */
    public static final int SUCCSE = 0;
    /**
     * 1001	未知错误	未知错误
     */
    public static final int COMMON_ERROR = -1001;
    /**
     * The doc comment above gives the code unsigned while the constant stores it negated, and the
     * same holds for the others in this group. The default branch of getErrorMessage returns this
     * same text, so an unmapped code reads exactly like -1001.
     */
    public static final String COMMON_ERROR_MESSAGE = "未知错误";
    /**
     * 1002	client_id不允许	client_id不被允许
     */
    public static final int CLIENT_ID_ERROR = -1002;
    public static final String CLIENT_ID_ERROR_MESSAGE = "client_id不允许";
    /**
     * 1999	仅日常开发可用	仅日常开发可用
     */
    public static final int COMMON_USE_ERROR = -1999;
    /**
     * Shares the value -1102 with ALBUM_NO_NAME_ERROR; a switch cannot hold two equal case labels,
     * so getErrorMessage lists only ALBUM_NO_NAME_ERROR, and -1102 comes back as
     * ALBUM_NO_NAME_MESSAGE whichever name is passed, never as FACE_LENG_ERROR_MESSAGE.
     */
    public static final int FACE_LENG_ERROR = -1102;
    public static final String FACE_LENG_ERROR_MESSAGE = "人脸名字的长度不符合要求";
    /**
     * Text for COMMON_USE_ERROR (-1999), which getErrorMessage does map.
     */
    public static final String COMMON_USE_MESSAGE = "仅日常开发可用";
    /**
     * 1990	请检查confirm参数
     */
    public static final int CONFIRM_ERROR = -1990;
    public static final String CONFIRM_ERROR_MESSAGE = "请检查confirm参数";
    /**
     * 1004	相册、照片、人脸不存在 相册、照片、人脸不存在
     */
    public static final int PHOTO_NO_FOUND_ERROR = -1004;
    public static final String PHOTO_NO_FOUND_MESSAGE = "相册、照片、人脸不存在";
    /**
     * 1006	参数错误	参数错误
     */
    public static final int PARAMETER_ERROR = -1006;
    public static final String PARAMETER_ERROR_MESSAGE = "参数错误";
    /**
     * 1007	超出了最大允许的分布拉取数量
     */
    public static final int LIMIT_PAGE_ERROR = -1007;
    /**
     * The text ends with a space, and getErrorMessage returns it as is, so an exact string
     * comparison against it must include that space.
     */
    public static final String LIMIT_PAGE_MESSAGE = "超出了最大允许的分布拉取数量 ";
    /**
     * 1008	签名错误	签名错误
     */
    public static final int SIGN_ERROR = -1008;
    public static final String SIGN_ERROR_MESSAGE = "签名错误";
    /**
     * 1009	第三方服务错误	第三方服务错误
     */
    public static final int THIRD_SERVER_ERROR = -1009;
    public static final String THIRD_SERVER_ERROR_MESSAGE = "第三方服务错误";
    /**
     * 1010	二方服务返回错误	二方服务返回错误
     */
    public static final int SECOND_SERVER_ERROR = -1010;
    public static final String SECOND_SERVER_ERROR_MESSAGE = "二方服务返回错误";
    /**
     * 1011	Request Header Content-Type must be application/json	请求头Content-Type错误
     */
    public static final int REQUEST_ERROR = -1011;
    /**
     * Unlike its neighbours this message is English; getErrorMessage returns it for -1011, not the
     * Chinese wording in the doc comment.
     */
    public static final String REQUEST_ERROR_MESSAGE = "Request Header Content-Type must be application/json";
    public static final int PARAMETER_NO_NULL_ERROR = -1012;
    public static final String PARAMETER_NO_NULL_MESSAGE = "参数不能为空";
    public static final int LOAD_INVALID = -1017; // 登录失效
    public static final String LOAD_INVALID_MESSAGE = "登录失效";
    /**
     * 1100	只有资源的所有者才可以操作	非资源所有者
     */
    public static final int RESOURCE_ERROR = -1100;
    public static final String RESOURCE_ERROR_MESSAGE = "只有资源的所有者才可以操作";
    /**
     * 1101	相册的名字已经被使用	相册的名字已经被使用，重新输入
     */
    public static final int ALBUM_NAME_CAN_NO_USE = -1101;
    public static final String ALBUM_NAME_CAN_NO_USE_MESSAGE = "相册的名字已经被使用";
    /**
     * 1102	相册没有名称	相册命名为空
     */
    public static final int ALBUM_NO_NAME_ERROR = -1102;
    public static final String ALBUM_NO_NAME_MESSAGE = "相册没有名称";
    /**
     * 1103	过期的请求	过期的请求
     */

    public static final int REQUEST_OUT_OF_DATA_ERROR = -1103;
    public static final String REQUEST_OUT_OF_DATA_MESSAGE = "过期的请求";

    /**
     * 1105	帐号认证失败	帐号认证失败
     */

    public static final int ACCOUNT_ERROR = -1105;
    public static final String ACCOUNT_ERROR_MESSAGE = "帐号认证失败";

    /**
     * 500	系统错误	系统错误
     */
    public static final int SYSTEM_ERROR = 500;
    /**
     * At 500 this is the only positive code in this first group; its place among the negative
     * cases in the switch does not matter, since case order has no effect there.
     */
    public static final String SYSTEM_ERROR_MESSAGE = "系统错误";

    /**
     * 错误码转错误提示
     *
     * @param CodeErr
     * @return
     */
    public static String getErrorMessage(int CodeErr) {
        // Starts null, but every branch below, default included, assigns a non-null string
        // literal, so the method never returns null.
        String codeMessage = null;
        // Every case label must be a compile-time constant with a distinct value, so adding a code
        // equal to an existing label stops the class from compiling; constants declared further
        // down the class can still be used as labels here.
        switch (CodeErr) {
            case ALiErrorUtil.COMMON_ERROR:
                codeMessage = ALiErrorUtil.COMMON_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.PHOTO_NO_FOUND_ERROR:
                codeMessage = ALiErrorUtil.PHOTO_NO_FOUND_MESSAGE;
                break;
            case ALiErrorUtil.ACCOUNT_ERROR:
                codeMessage = ALiErrorUtil.ACCOUNT_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.SYSTEM_ERROR:
                codeMessage = ALiErrorUtil.SYSTEM_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.PARAMETER_ERROR:
                codeMessage = ALiErrorUtil.PARAMETER_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.LOAD_INVALID:
                codeMessage = ALiErrorUtil.LOAD_INVALID_MESSAGE;
                break;
            case ALiErrorUtil.REQUEST_OUT_OF_DATA_ERROR:
                codeMessage = ALiErrorUtil.REQUEST_OUT_OF_DATA_MESSAGE;
                break;
            case ALiErrorUtil.RESOURCE_ERROR:
                codeMessage = ALiErrorUtil.RESOURCE_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.ALBUM_NAME_CAN_NO_USE:
                codeMessage = ALiErrorUtil.ALBUM_NAME_CAN_NO_USE_MESSAGE;
                break;
            case ALiErrorUtil.COMMON_USE_ERROR:
                codeMessage = ALiErrorUtil.COMMON_USE_MESSAGE;
                break;
            case ALiErrorUtil.PARAMETER_NO_NULL_ERROR:
                codeMessage = ALiErrorUtil.PARAMETER_NO_NULL_MESSAGE;
                break;
            case ALiErrorUtil.ALBUM_NO_NAME_ERROR:
                codeMessage = ALiErrorUtil.ALBUM_NO_NAME_MESSAGE;
                break;
            case ALiErrorUtil.REQUEST_ERROR:
                codeMessage = ALiErrorUtil.REQUEST_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.SECOND_SERVER_ERROR:
                codeMessage = ALiErrorUtil.SECOND_SERVER_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.THIRD_SERVER_ERROR:
                codeMessage = ALiErrorUtil.THIRD_SERVER_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.SIGN_ERROR:
                codeMessage = ALiErrorUtil.SIGN_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.LIMIT_PAGE_ERROR:
                codeMessage = ALiErrorUtil.LIMIT_PAGE_MESSAGE;
                break;
            case ALiErrorUtil.CLIENT_ID_ERROR:
                codeMessage = ALiErrorUtil.CLIENT_ID_ERROR_MESSAGE;
                break;
            case ALiErrorUtil.Error_File_Create_Failed:
                codeMessage = ALiErrorUtil.Error_File_Create_Failed_MESSAGE;
                break;
            case ALiErrorUtil.TB_ERROR_NETWORK_ERROR:
                codeMessage = ALiErrorUtil.TB_ERROR_NETWORK_ERROR_MSG;
                break;
            case ALiErrorUtil.TB_ERROR_BAD_PARA:
                codeMessage = ALiErrorUtil.TB_ERROR_BAD_PARA_MSG;
                break;
            case ALiErrorUtil.TB_ERROR_SESSION_ERROR:
                codeMessage = ALiErrorUtil.TB_ERROR_SESSION_ERROR_MSG;
                break;
            case ALiErrorUtil.TB_ERROR_SERVER_RETURN_EMPTY:
                codeMessage = ALiErrorUtil.TB_ERROR_SERVER_RETURN_EMPTY_MSG;
                break;
            case ALiErrorUtil.TB_ERROR_CANCELLED:
                codeMessage = ALiErrorUtil.TB_ERROR_CANCELLED_MSG;
                break;
            case ALiErrorUtil.TB_ERROR_RESPONSE_CODE_ERROR:

                codeMessage = ALiErrorUtil.TB_ERROR_RESPONSE_CODE_ERROR_MSG;
                break;
            case ALiErrorUtil.TB_ERROR_TOKEN_ERROR:
                codeMessage = ALiErrorUtil.TB_ERROR_TOKEN_ERROR_MSG;
                break;
            case GETFILELISTERROR:
                codeMessage = GETFILELISTERROR_MESSAGE;
                break;

            case TB_ERROR_SQL_ERROR:
                codeMessage = TB_ERROR_SQL_ERROR_MSG;
                break;
            case TB_ERROR_TIMEOUT:
                codeMessage = TB_ERROR_TIMEOUT_MSG;
                break;
            case TB_ERROR_FILE_NO_SPACE:
                codeMessage = TB_ERROR_FILE_NO_SPACE_MSG;
                break;
            case TB_ERROR_NO_REFRESH_TOKEN:
                codeMessage = TB_ERROR_NO_REFRESH_TOKEN_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_BAD_RESOURCE:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_BAD_RESOURCE_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_FAILED:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_FAILED_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_FILE_NOT_EXIST:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_FILE_NOT_EXIST_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_REQUESTING:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_REQUESTING_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_RESOURCE_INVISIBLE:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_RESOURCE_INVISIBLE_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_SERVER_ERROR:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_SERVER_ERROR_MSG;
                break;
            // Fall-through: 50010 and 50011 both yield the transcoding text, so
            // getErrorMessage(50011) returns TB_ERROR_VIDEO_STREAM_STATUS_TRANSFERING_MSG and
            // TB_ERROR_VIDEO_STREAM_STATUS_COMPLETED_MSG is never what this method returns.
            case TB_ERROR_VIDEO_STREAM_STATUS_TRANSFERING:
            case TB_ERROR_VIDEO_STREAM_STATUS_COMPLETED:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_TRANSFERING_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_TYPE_NOT_SUPPORT:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_TYPE_NOT_SUPPORT_MSG;
                break;
            case TB_ERROR_VIDEO_STREAM_STATUS_UNEXPECTED:
                codeMessage = TB_ERROR_VIDEO_STREAM_STATUS_UNEXPECTED_MSG;
                break;
            case TB_ERROR_THUMBNAIL_NOT_EXIST:
                codeMessage = TB_ERROR_THUMBNAIL_NOT_EXIST_MSG;
                break;
            case TB_ERROR_VALID_FILE:
                codeMessage = TB_ERROR_VALID_FILE_MSG;
                break;
            case TB_ERROR_FILE_NOT_EXIST:
                codeMessage = TB_ERROR_FILE_NOT_EXIST_MSG;
                break;
            case TB_ERROR_INVALID_PARAM:
                codeMessage = TB_ERROR_INVALID_PARAM_MSG;
                break;
            case TB_ERROR_DUPLICATE_TASK:
                codeMessage = TB_ERROR_DUPLICATE_TASK_MSG;
                break;
            case AUTH_ERROR:
                codeMessage = AUTH_ERROR_MSG;
                break;
            case PARAMS_ERROR:
                codeMessage = PARAMS_ERROR_MSG;
                break;
            case SPACE_NOT_ENOUGH:
                codeMessage = SPACE_NOT_ENOUGH_MSG;
                break;
            case TB_ERROR_INVALID_TASK:
                codeMessage = TB_ERROR_INVALID_TASK_MSG;
                break;
            // Catches every code without a label, among them SUCCSE (0), CONFIRM_ERROR (-1990),
            // TB_ERROR_PATH_EXIST (10724) and HAS_UPLOAD (-2003), and returns the same text as
            // COMMON_ERROR_MESSAGE, so a success code passed here reads as an unknown error.
            default:
                codeMessage = "未知错误";
        }
        return codeMessage;
    }

    /**
     * 创建文件夹时，路径与已存在文件或文件夹重名
     */
    public static final int Error_File_Create_Failed = 31061;
    /**
     * Declared between the two methods rather than with the other codes; getErrorMessage still
     * maps 31061 to this text, since a constant label does not depend on where it is declared.
     */
    public static final String Error_File_Create_Failed_MESSAGE = "文件创建失败,该文件夹已经存在";
    /**
     * 判断网络是否是wifi
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // context must be non-null or this dereference throws; the cast holds because
        // CONNECTIVITY_SERVICE yields a ConnectivityManager, and the app needs the
        // ACCESS_NETWORK_STATE permission for this query.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks only about the Wi-Fi network type, so a device online through mobile data alone
        // still gets false.
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null when there is no Wi-Fi network of that type; that case is
        // reported as not connected instead of being dereferenced.
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isConnected();
        }
        return false;
    }



    /*****************************
     *  TB_ERROR 错误码
     */
    /**
     * 网络异常，请检查网络；
     */
    public static final int TB_ERROR_NETWORK_ERROR = -1000;
    /**
     * Starts the TB_ERROR run of seven consecutive codes, -1000 down to -994, all mapped in
     * getErrorMessage. -1000 sits right next to COMMON_ERROR at -1001, so a new code in either
     * group must not take a value already used by the other, or the switch stops compiling.
     */
    public static final String TB_ERROR_NETWORK_ERROR_MSG = "网络异常，请检查网络!";
    /**
     * 参数错误, 参数为空或非法值
     */
    public static final int TB_ERROR_BAD_PARA = -999;
    public static final String TB_ERROR_BAD_PARA_MSG = "参数错误, 参数为空或非法值";
    /**
     * SDK 内部 session 错误
     */
    public static final int TB_ERROR_SESSION_ERROR = -998;
    public static final String TB_ERROR_SESSION_ERROR_MSG = "SDK 内部 session 错误";
    /**
     * 服务端返回空
     */
    public static final int TB_ERROR_SERVER_RETURN_EMPTY = -997;
    public static final String TB_ERROR_SERVER_RETURN_EMPTY_MSG = "服务端返回空";
    /**
     * 请求被取消, 通常是网络链接断开
     */
    public static final int TB_ERROR_CANCELLED = -996;
    public static final String TB_ERROR_CANCELLED_MSG = "请求被取消, 通常是网络链接断开";
    /**
     * 服务端返回了无法处理的 code
     */
    public static final int TB_ERROR_RESPONSE_CODE_ERROR = -995;
    public static final String TB_ERROR_RESPONSE_CODE_ERROR_MSG = "服务端返回了无法处理的 code";
    /**
     * 帐号信息过期，请求重新登录
     */
    public static final int TB_ERROR_TOKEN_ERROR = -994;
    public static final String TB_ERROR_TOKEN_ERROR_MSG = "帐号信息过期，请求重新登录";
    /**
     * 调用阿狸接口出现异常
     */
    public static final int TB_ERROR_EXCEPTION = -2999;
    /**
     * -2999 has no label in getErrorMessage, so this text is never returned by it; that method
     * gives the unknown-error text for -2999 instead.
     */
    public static final String TB_ERROR_EXCEPTION_MSG = "调用阿狸接口出现异常";

    /********************
     * 下载相关错误码
     */
    /**
     * 本地数据库执行错误
     */
    public static final int TB_ERROR_SQL_ERROR = 50000;
    /**
     * The download and stream codes cover every value from 50000 to 50016, declared out of numeric
     * order; all seventeen are mapped in getErrorMessage, with 50010 and 50011 sharing one text.
     */
    public static final String TB_ERROR_SQL_ERROR_MSG = "本地数据库执行错误";
    /**
     * 请求超时
     */
    public static final int TB_ERROR_TIMEOUT = 50001;
    public static final String TB_ERROR_TIMEOUT_MSG = "请求超时";
    /**
     * 下载过程磁盘空间不足
     */
    public static final int TB_ERROR_FILE_NO_SPACE = 50014;
    public static final String TB_ERROR_FILE_NO_SPACE_MSG = "下载过程磁盘空间不足";
    /**
     * 下载服务 token 失效
     */
    public static final int TB_ERROR_NO_REFRESH_TOKEN = 50015;
    public static final String TB_ERROR_NO_REFRESH_TOKEN_MSG = "下载服务 token 失效";
    /**
     * 指定的源无效
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_BAD_RESOURCE = 50006;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_BAD_RESOURCE_MSG = "指定的源无效";
    /**
     * 获取指定流完成
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_COMPLETED = 50011;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_COMPLETED_MSG = "获取指定流完成";
    /**
     * 获取指定流失败
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_FAILED = 50012;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_FAILED_MSG = "获取指定流失败";
    /**
     * 指定的源不存在
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_FILE_NOT_EXIST = 50008;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_FILE_NOT_EXIST_MSG = "指定的源不存在";
    /**
     * 正在获取指定流
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_REQUESTING = 50013;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_REQUESTING_MSG = "正在获取指定流";
    /**
     * 指定的源不可访问
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_RESOURCE_INVISIBLE = 50007;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_RESOURCE_INVISIBLE_MSG = "指定的源不可访问";
    /**
     * MTS 服务内部错误
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_SERVER_ERROR = 50005;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_SERVER_ERROR_MSG = "MTS 服务内部错误";
    /**
     * 指定的源正在转码
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_TRANSFERING = 50010;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_TRANSFERING_MSG = "指定的源正在转码";
    /**
     * 无法支持的源类型
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_TYPE_NOT_SUPPORT = 50009;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_TYPE_NOT_SUPPORT_MSG = "无法支持的源类型";
    /**
     * 后去指定流异常
     */
    public static final int TB_ERROR_VIDEO_STREAM_STATUS_UNEXPECTED = 50016;
    public static final String TB_ERROR_VIDEO_STREAM_STATUS_UNEXPECTED_MSG = "后去指定流异常";
    /**
     * 缩略图不存在, 通常是缩略图还未生成
     */
    public static final int TB_ERROR_THUMBNAIL_NOT_EXIST = 50003;
    public static final String TB_ERROR_THUMBNAIL_NOT_EXIST_MSG = "缩略图不存在, 通常是缩略图还未生成";
    /**
     * 上传文件过程中，文件无效, 被修改或删除
     */
    public static final int TB_ERROR_VALID_FILE = 50004;
    public static final String TB_ERROR_VALID_FILE_MSG = "上传文件过程中，文件无效, 被修改或删除";
    /**
     * 本地文件不存在
     */
    public static final int TB_ERROR_FILE_NOT_EXIST = 50002;
    public static final String TB_ERROR_FILE_NOT_EXIST_MSG = "本地文件不存在，上传失败";
    /**
     * 文件已经存在
     */
    public static final int TB_ERROR_PATH_EXIST = 10724;
    /**********************************************************/
    /**
     * 上传任务信息检验出现错误
     */
    public static final int TB_ERROR_INVALID_PARAM = 60001;
    /**
     * The task codes 60000 to 60002 form a separate range from the 50000 codes; all three values
     * are mapped in getErrorMessage.
     */
    public static final String TB_ERROR_INVALID_PARAM_MSG = "传输参数错误";
    /**
     * 重复的任务，即在任务队列已经存在，指向的是本地同一路径和远端同一地址的传输任务
     */
    public static final int TB_ERROR_DUPLICATE_TASK = 60000;
    public static final String TB_ERROR_DUPLICATE_TASK_MSG = "已有相同任务正在进行, 通常是重复下载同一文件到本地同一路径";
    /**
     * Same value, 60000, as TB_ERROR_DUPLICATE_TASK, so getErrorMessage(TASK_ERROR) returns
     * TB_ERROR_DUPLICATE_TASK_MSG and an int comparison cannot tell the two names apart.
     */
    public static final int TASK_ERROR = 60000;

    /**
     * 无效任务
     */
    public static final int TB_ERROR_INVALID_TASK = 60002;
    /**
     * Repeats the duplicate-download hint used for 60000, so 60000 and 60002 read alike to a user
     * although the codes differ; compare codes, not messages, to tell them apart.
     */
    public static final String TB_ERROR_INVALID_TASK_MSG = "无效任务, 通常是重复下载同一文件到本地同一路径";

    // 重复上传的错误码
    public static final int HAS_UPLOAD = -2003;

    /**
     * At -3000 this is the lowest value in the class; getErrorMessage maps it to the file-list
     * failure text.
     */
    public static final int GETFILELISTERROR = -3000;
    public static final String GETFILELISTERROR_MESSAGE = "获取文件列表失败";

    // 鉴权失败
    public static final int AUTH_ERROR = -2001;
    /**
     * Of the -2001 to -2011 codes, AUTH_ERROR, PARAMS_ERROR and SPACE_NOT_ENOUGH are mapped in
     * getErrorMessage, while HAS_UPLOAD (-2003) falls to the default branch.
     */
    public static final String AUTH_ERROR_MSG = "请求验证不通过";

    // 参数错误
    public static final int PARAMS_ERROR = -2002;
    /**
     * Same text as PARAMETER_ERROR_MESSAGE, so -2002 and -1006 look identical once converted; keep
     * the code when the two must be distinguished.
     */
    public static final String PARAMS_ERROR_MSG = "参数错误";

    // 空间满
    public static final int SPACE_NOT_ENOUGH = -2011;
    /**
     * Returned for -2011; it is separate from TB_ERROR_FILE_NO_SPACE (50014), which has its own
     * disk-space message for downloads.
     */
    public static final String SPACE_NOT_ENOUGH_MSG = "空间已满";

}
