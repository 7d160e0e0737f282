package cn.dradaria.cloud.accounts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;

import cn.dradaria.cloud.common.RequestException;

/**
 * 账号相关接口
 */
public interface AccountEntry {

    /**
     * 启动登录页
     *
     */
    public void startLoginActivity(Activity activity, int requestCode) throws ActivityNotFoundException;

    /**
     * 获取userToken
     */
    public String getUserToken();

    /**
     * 获取key
     */
    public String getSecretKey();

    /**
     * 获取cloudToken,本地无有效值时请求服务端并保存返回的cloudToken及有效期等
     */
    public String requestCloudToken() throws RequestException;

    /**
     * 获取账号信息,没有缓存时查询
     */
    public NBAccountInfo getAccountInfo() throws AccountNotFountException;

    /**
     * 得到tokenid
     */
    public String getTokenId(String account, String tokenType) throws RequestException;

    /**
     * 得到当前账号信息，不能在主线程调用
     *
     */
    public NBAccountInfo getCurrentAccount() throws AccountNotFountException;

    /**
     * 初始化
     */
    public void initialize(Context ctx);

    /**
     * 清除缓存的账号信息
     */
    public void clearAccountCache();

    /**
     * 获取iv
     */
    public String getIv();

    /**
     * 是否登录
     */
    public boolean isLoggedIn();

    /**
     * 清除缓存的账号信息和cloudToken
     */
    public void clearCloudToken();

    /**
     * 登出
     */
    public void logoutAccount(Context ctx);
}
