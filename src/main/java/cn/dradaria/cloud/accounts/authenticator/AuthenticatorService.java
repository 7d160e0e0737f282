/*
 * Android service that exposes an account authenticator: onCreate builds it once, and onBind hands
 * its binder to each binding client.
 */
package cn.dradaria.cloud.accounts.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private AccountAuthenticator authHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return authHelper.getIBinder();
    }

    @Override
    public void onCreate() {
        authHelper = new AccountAuthenticator(this);
    }

}
