package com.dranotec.sdk.account;

/**
 * The SDK's own login state.
 */
public class TobAccount {

    private static final TobAccount INSTANCE = new TobAccount();

    private volatile boolean mLogin;

    public static TobAccount getInstance() {
        return INSTANCE;
    }

    public void setLogin(boolean login) {
        mLogin = login;
    }

    public boolean isLogin() {
        return mLogin;
    }
}
