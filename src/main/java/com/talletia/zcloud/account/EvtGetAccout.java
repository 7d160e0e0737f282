package com.talletia.zcloud.account;

/**
 * The account read from the account app (uid, username, nickname, mobile, token), posted on EventBus
 * or handed to AccountPresenter.AccountCallback.
 */
public class EvtGetAccout {
    private final String id;
    private final String inputName;
    private final String loginName;
    private String mobile;
    private String token;

    public EvtGetAccout(String id, String inputName, String loginName, String mobile, String token) {
        this(id, inputName, loginName);
        this.mobile = mobile;
        this.token = token;
    }

    public EvtGetAccout(String id, String inputName, String loginName) {
        this.id = id;
        this.inputName = inputName;
        this.loginName = loginName;
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return id;
    }

    public String getUserId() {
        return id;
    }

    /** The name the user signs in with (username). */
    public String getLoginId() {
        return inputName;
    }

    /** The nickname. */
    public String getLoginName() {
        return loginName;
    }

    public String getAssociated() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }

    public String getAuthToken() {
        return token;
    }

    @Override
    public String toString() {
        return "EvtGetAccout{id=" + id + ", loginName=" + loginName + "}";
    }
}
