package com.dranotec.sdk.account;

/**
 * Account events of the SDK.
 */
public abstract class TobAccountDelegate {

    public abstract void onSessionInvalid();

    public abstract void onLogout();

    /**
     * @param errorCode -1017 when the refresh token is invalid
     */
    public abstract void onRefreshTokenError(int errorCode);

    public abstract void onLoginAfterRefreshToken(int errorCode);
}
