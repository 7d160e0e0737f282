/*
 * Signs the user in through TobVendorAccount and, on success, makes sure the remote photo folders
 * exist before reporting back to the caller. A public login overload stores a SimpleListener, then
 * a private overload sends the token. Its callback restores pending download and upload tasks once
 * per process and then calls getRootFileList. That call refreshes "/" and checks or creates the
 * photo folder and the album folder. Each chain ends in loginSuccess or loginError. A rejected
 * login passes the server's error number instead. Every overload writes to the same listener
 * field, so a later login call redirects where an earlier pending response reports.
 */
package cn.dradaria.cloud.ali.account;

import cn.dradaria.cloud.ali.file.ALiFileRemoteOperator;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import com.dranotec.sdk.account.TobAccount;
import com.dranotec.sdk.account.TobVendorAccount;
import com.dranotec.sdk.account.response.TobLoginByExternalResponse;
import com.dranotec.sdk.account.response.TobRegisterByExternalResponse;
import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.transfer.TobDownloadTask;
import com.dranotec.sdk.transfer.TobUploadTask;

public class ALiAccountClient {

    private String mKey = "";

    private String mAppId = "";

    private static final String TAG = "ALiAccountClient";

    /**
     * Static, so it is shared by all instances. Once set to true, the restoreTask calls are
     * skipped on every later login in the process, and nothing in this class sets it back.
     */
    public static boolean isRestore;

    public static final String NUBIACLOUDPATH = "/apps/nubia_cloud";

    /**
     * The album path sits under NUBIACLOUDPHOTOPATH, which in turn sits under NUBIACLOUDPATH. The
     * album folder can therefore be created only after the photo folder exists.
     */
    public static final String NUBIACLOUDPHOTOALBUMPATH = "/apps/nubia_cloud/照片/云相册";

    public static final String NUBIACLOUDPHOTOPATH = "/apps/nubia_cloud/照片";

    public static final String NUBIACLOUDMUSICPATH = "/apps/nubia_cloud/音乐";

    public static final String NUBIACLOUDVIDEOPATH = "/apps/nubia_cloud/视频";

    public static final String NUBIACLOUDFILEPATH = "/apps/nubia_cloud/文件管理";

    /**
     * Reported by loginError for any failed folder step, whatever error code that step itself
     * received.
     */
    private static final int DEFAULT_ERROR = -1;

    private static final String APPSPATH = "/apps";

    /**
     * Set by the public login overloads and read later by the asynchronous callbacks. While it is
     * null, a login response is ignored entirely.
     */
    private SimpleListener<PCSAccountInfo> mParamSimpleListener;

    public ALiAccountClient(String clientId, String systemId) {
        this.mKey = clientId;
        this.mAppId = systemId;

    }

    public ALiAccountClient() {

    }

    /**
     * 登出
     */
    public void logoutALiAccount() {
        try {
            TobVendorAccount.getInstance().logout();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            LogUtil.d_tag(TAG, "UnsatisfiedLinkError is " + e.getMessage());
        }
    }

    /**
     * 注册
     *
     * @param token 第三方令牌
     */
    public void registALiAccount(String token) {
        TobResponse<TobRegisterByExternalResponse> response = new TobResponse<TobRegisterByExternalResponse>() {
            @Override
            public void onResponse(TobRegisterByExternalResponse tobRegisterByExternalResponse) {

            }
        };
        TobRequest<TobRegisterByExternalResponse> tobRequest = new TobRequest<>(response);
        TobVendorAccount.getInstance().registerByVendor(token, tobRequest);
    }


    /**
     * 登入
     *
     * @param token 第三方令牌
     */
    public void loginALiAccount(String token, SimpleListener<PCSAccountInfo> listener) {
        // The listener has to be stored before the request is sent, because the response callback
        // reads it from this field.
        this.mParamSimpleListener = listener;
        loginALiAccount(token);
    }

    /**
     * 登入
     *
     * @param token  第三方令牌
     * @param userId 用户id
     */
    public void loginALiAccount(String token, String userId, String pushToken, SimpleListener<PCSAccountInfo> listener) {
        this.mParamSimpleListener = listener;
        loginALiAccount(token, userId, pushToken);
    }

    /**
     * 登入
     *
     * @param token 第三方令牌
     */
    private void loginALiAccount(String token) {
        LogUtil.d(TAG, "login with vendorToken");
        TobResponse<TobLoginByExternalResponse> response = new TobResponse<TobLoginByExternalResponse>() {
            @Override
            public void onResponse(TobLoginByExternalResponse tobLoginByExternalResponse) {
                // Without a listener, nothing below runs: no task restore and no folder setup.
                if (mParamSimpleListener != null) {
                    LogUtil.d(TAG, "login errorCode is " + tobLoginByExternalResponse.getErrorNo() + " isRestore is " + isRestore);
                    // An error number of 0 is the only value treated as success. Any other value
                    // goes straight to onException.
                    if (tobLoginByExternalResponse.getErrorNo() == 0) {
                        // Restoring before the folder checks means pending transfers are resumed
                        // even if a later folder step fails.
                        if (!isRestore) {
                            TobDownloadTask.restoreTask();
                            TobUploadTask.restoreTask();
                            isRestore = true;
                        }
                        getRootFileList();
                    } else {
                        LogUtil.d("nubiaCloud_account_err", "login errorCode is " + tobLoginByExternalResponse.getErrorNo());
                        mParamSimpleListener.onException(tobLoginByExternalResponse.getErrorNo(), ALiErrorUtil.getErrorMessage(tobLoginByExternalResponse.getErrorNo()));

                    }
                }
            }
        };

        TobRequest<TobLoginByExternalResponse> tobRequest = new TobRequest<>(response);
        TobVendorAccount.getInstance().loginByVendor(token, tobRequest);
    }


    /**
     * 登入
     *
     * @param token  第三方令牌
     * @param userId 用户id
     */
    private void loginALiAccount(String token, String userId, String pushToken) {
        LogUtil.d_tag(TAG, "login with vendorToken");
        TobResponse<TobLoginByExternalResponse> response = new TobResponse<TobLoginByExternalResponse>() {
            @Override
            public void onResponse(TobLoginByExternalResponse tobLoginByExternalResponse) {
                if (mParamSimpleListener != null) {
                    LogUtil.d_tag(TAG, "login errorCode is " + tobLoginByExternalResponse.getErrorNo() + " isRestore is " + isRestore);
                    if (tobLoginByExternalResponse.getErrorNo() == 0) {
                        // Unlike the single-token overload, this one records the outcome in
                        // TobAccount, setting true on success and false on failure.
                        TobAccount.getInstance().setLogin(true);
                        if (!isRestore) {
                            TobDownloadTask.restoreTask();
                            TobUploadTask.restoreTask();
                            isRestore = true;
                        }
                        getRootFileList();
                    } else {
                        LogUtil.d("nubiaCloud_account_err", "login errorCode is " + tobLoginByExternalResponse.getErrorNo());
                        TobAccount.getInstance().setLogin(false);
                        mParamSimpleListener.onException(tobLoginByExternalResponse.getErrorNo(), ALiErrorUtil.getErrorMessage(tobLoginByExternalResponse.getErrorNo()));

                    }
                }
            }
        };

        TobRequest<TobLoginByExternalResponse> tobRequest = new TobRequest<>(response);
        TobVendorAccount.getInstance().loginByVendor(token, userId, pushToken, tobRequest);
    }


    /**
     * 默认错误的返回
     */
    private void loginError() {
        // Reports DEFAULT_ERROR along with the message ALiErrorUtil gives for it.
        if (mParamSimpleListener != null) {
            mParamSimpleListener.onException(DEFAULT_ERROR, ALiErrorUtil.getErrorMessage(DEFAULT_ERROR));
        }
    }

    /**
     * 成功登入的处理
     */
    private void loginSuccess() {
        if (mParamSimpleListener != null) {
            // A new PCSAccountInfo with no fields set here. The caller receives it as the success
            // signal.
            PCSAccountInfo info = new PCSAccountInfo();
            mParamSimpleListener.onComplete(info);
        }
    }

    /**
     * 创建/apps文件夹
     */
    private void createAppsFolder() {
        ALiFileRemoteOperator.createFolder(APPSPATH, new IFileOper<FileInfoRes>() {

            @Override
            public void onException(int errorCode, String exceptionMessage) {
                loginError();
                LogUtil.d_tag(TAG, "create apps folder fail");

            }

            @Override
            public void onComplete(FileInfoRes data) {
                long folderId = TobPhotoOdsManager.getPhotoOdsIdByPath(APPSPATH);
                if (folderId != -1) {
                    LogUtil.d_tag(TAG, "get /apps/ fileList");
                    getAppsFileList();
                } else {
                    LogUtil.d_tag(TAG, "create /apps folder");
                    createAppsFolder();
                }
                LogUtil.d_tag(TAG, "create apps folder success");
            }
        });
    }

    /**
     * 创建/apps/nubia_cloud/照片文件夹
     */
    private void createAppsPhotoFolder() {
        // Reached when no id is known for the photo path. After the folder is created, a -1 id for
        // the album path leads to creating the album, and any other id ends in success.
        ALiFileRemoteOperator.createFolder(NUBIACLOUDPHOTOPATH, new IFileOper<FileInfoRes>() {

            @Override
            public void onException(int i, String s) {
                loginError();
                LogUtil.d_tag(TAG, "create apps folder fail");
            }

            @Override
            public void onComplete(FileInfoRes fileInfoRes) {
                long folderId = TobPhotoOdsManager.getPhotoOdsIdByPath(NUBIACLOUDPHOTOALBUMPATH);
                if (folderId != -1) {
                    LogUtil.d_tag(TAG, "get /apps/ fileList");
                    loginSuccess();
                } else {
                    createNubiaCloudPhotoFolder();
                }
                LogUtil.d_tag(TAG, "create apps folder success");
            }


        });
    }

    /**
     * 获取/apps/nubia_cloud/照片下的文件列表
     */
    private void getAppsFilePhotoList() {
        // The listing data is not inspected, so any completion counts as success. This path does
        // not check whether the album folder exists.
        ALiFileRemoteOperator.refreshFileList(NUBIACLOUDPHOTOPATH, false, null, -1, new IFileOper<ListInfoRes>() {
            @Override
            public void onException(int errorCode, String exceptionMessage) {
                loginError();
            }

            @Override
            public void onComplete(ListInfoRes data) {
                LogUtil.d_tag(TAG, "get /apps/nubia_cloud/照片/云相册 ");

                loginSuccess();
            }
        });
    }


    /**
     * 创建/apps/nubia_cloud/文件夹
     */
    private void createNubiaCloudFolder() {
        ALiFileRemoteOperator.createFolder(NUBIACLOUDPATH, new IFileOper<FileInfoRes>() {
            @Override
            public void onComplete(FileInfoRes fileInfoRes) {
                long folderId = TobPhotoOdsManager.getPhotoOdsIdByPath(NUBIACLOUDPATH);
                if (folderId != -1) {
                    LogUtil.d_tag(TAG, "get /apps/nubia_cloud fileList");
                    loginSuccess();
                } else {
                    LogUtil.d_tag(TAG, "create /apps/nubia_cloud folder");
                    createNubiaCloudFolder();
                }
            }

            @Override
            public void onException(int i, String s) {
                loginError();
            }
        });
    }

    /**
     * 创建/apps/nubia_cloud/照片/云相册文件夹
     */
    private void createNubiaCloudPhotoFolder() {
        ALiFileRemoteOperator.createFolder(NUBIACLOUDPHOTOALBUMPATH, new IFileOper<FileInfoRes>() {
            @Override
            public void onComplete(FileInfoRes fileInfoRes) {
                // The album is the last step of the chain. Its creation succeeds without the id
                // being checked again.
                loginSuccess();
            }

            @Override
            public void onException(int i, String s) {
                loginError();
            }
        });
    }


    /**
     * 获取/apps下的文件列表
     */
    private void getAppsFileList() {
        ALiFileRemoteOperator.refreshFileList(APPSPATH, false, null, -1, new IFileOper<ListInfoRes>() {
            @Override
            public void onException(int errorCode, String exceptionMessage) {
                loginError();
            }

            @Override
            public void onComplete(ListInfoRes data) {
                long folderId = TobPhotoOdsManager.getPhotoOdsIdByPath(NUBIACLOUDPATH);
                if (folderId != -1) {
                    LogUtil.d_tag(TAG, "get /apps/nubia_cloud fileList");
                    loginSuccess();
                } else {
                    LogUtil.d_tag(TAG, "create /apps/nubia_cloud folder");
                    createNubiaCloudFolder();
                }
            }
        });
    }

    /**
     * 获取/下文件列表
     */
    private void getRootFileList() {
        // First step after login. If the photo path id is known, its listing is refreshed before
        // success. Otherwise the photo and album folders are created first.
        ALiFileRemoteOperator.refreshFileList("/", false, null, -1, new IFileOper<ListInfoRes>() {
            @Override
            public void onComplete(ListInfoRes listInfoRes) {
                // Although it is named appsId, this holds the id for NUBIACLOUDPHOTOPATH, and -1
                // means no id is known. For example, if both the photo id and the album id are -1,
                // the flow runs createAppsPhotoFolder, then createNubiaCloudPhotoFolder, then
                // loginSuccess.
                long appsId = TobPhotoOdsManager.getPhotoOdsIdByPath(NUBIACLOUDPHOTOPATH);
                LogUtil.d_tag(TAG, "appsId:" + appsId);
                if (appsId != -1) {
                    LogUtil.d_tag(TAG, "get " + NUBIACLOUDPHOTOPATH + " fileList");
                    getAppsFilePhotoList();
                } else {
                    createAppsPhotoFolder();
                    LogUtil.i(TAG, "getRootFileList onComplete");
                }
            }

            @Override
            public void onException(int i, String s) {
                loginError();
            }
        });
    }


}
