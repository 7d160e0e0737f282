package com.dranotec.sdk.api.account;

/**
 * 用户信息。
 */
public interface AccountObject {


    /**
     * 刷新token
     *
     * @param refreshToken 刷新token
     */
    void refreshToken(String refreshToken);
}
