package com.talletia.zcloud.account;

/**
 * Posted when AccountPresenter runs in callback mode without a callback: the account id ("NO ACCOUNT"
 * when there is none), the caller's request code and the nickname.
 */
public class EvtBackAccountID {
    private final String id;
    private final int requestCode;
    private final String loginName;

    public EvtBackAccountID(String id, int requestCode, String loginName) {
        this.id = id;
        this.requestCode = requestCode;
        this.loginName = loginName;
    }

}
