package cn.dradaria.cloud.accounts.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private AccountAuthenticator authHelper;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        ret = authHelper.getIBinder();
        return ret;
    }

    @Override
    public void onCreate() {
        authHelper = new AccountAuthenticator(this);
    }

}
