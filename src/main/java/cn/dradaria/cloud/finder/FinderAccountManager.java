/*
 * A process-wide singleton that wraps NubiaAccountManager for the finder code. Its getters for the
 * IV, secret key, account info and a built session request return null on failure instead of
 * throwing, and store the failure's message in lastError for the caller to read afterwards.
 * getSession is the one method that passes RequestException through. lastError keeps the last
 * message until another failure replaces it; a success does not reset it.
 */
package cn.dradaria.cloud.finder;

import android.content.Context;

import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.RequestException;

public class FinderAccountManager {

    private static FinderAccountManager instance;
    private static Object lock = new Object();

    private Context context;

    private NubiaAccountManager accountManager;
    /**
     * Starts empty, but becomes null if a caught exception carries no message.
     */
    private String lastError = "";

    private FinderAccountManager(Context context) {
        this.context = context;
        accountManager = NubiaAccountManager.getInstance(context);
    }

    /**
     * The first caller's Context is kept for the life of the process; contexts passed later are
     * ignored.
     */
    public static FinderAccountManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new FinderAccountManager(context);
        }
        return instance;
    }

    public String getIv() {
        String iv = null;
        try {
            iv = accountManager.getIv();
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.getLocalizedMessage();
        }

        return iv;
    }

    public NBAccountInfo getAccountInfo() {
        NBAccountInfo accountInfo = null;
        try {
            // Only AccountNotFountException is caught here. Other exceptions reach the caller,
            // unlike in getIv.
            accountInfo = accountManager.getCurrentAccountInfo();
        } catch (AccountNotFountException e) {
            e.printStackTrace();
            lastError = e.getLocalizedMessage();
        }

        return accountInfo;
    }

    public String getSecretKey() {
        String secretKey = null;
        try {
            secretKey = accountManager.getSecretKey();
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.getLocalizedMessage();
        }
        return secretKey;
    }

    /**
     * Returns the request string built from the key and value, or null after a RequestException.
     */
    public String requestWithParams(String key, String value) {
        String key_text = null;
        try {
            key_text = accountManager.buildSessionRequest(key, value);
        } catch (RequestException e) {
            e.printStackTrace();
            lastError = e.getLocalizedMessage();
        }
        return key_text;
    }


    public String getSession() throws RequestException {
        return accountManager.getCloudToken();
    }

    public String getLastError() {
        return lastError;
    }
}
