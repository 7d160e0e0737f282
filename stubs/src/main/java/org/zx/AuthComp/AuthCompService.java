/*
 * Stand-in for the account app org.zx.AuthComp: its service (action org.zx.AuthComp.IMyService) answers
 * getVersion with the signed-in account as JSON (uid, nickname, username, mobile, token), empty when nobody is
 * signed in, and the three screen lookups with a Bundle whose "intent" opens the app's sign-in screen.
 * signIn/signOut set the account; tests hand getBinder() to Robolectric's bindService.
 */
package org.zx.AuthComp;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCompService extends Service {
    public static final String ACTION = "org.zx.AuthComp.IMyService";
    public static final String PACKAGE = "org.zx.AuthComp";
    private static volatile JSONObject account;

    private static final IMyService.Stub BINDER = new IMyService.Stub() {
        @Override
        public String getVersion() {
            JSONObject current = account;
            return current == null ? "" : current.toString();
        }

        @Override
        public Bundle getState() {
            return screen();
        }

        @Override
        public Bundle getAccessState() {
            return screen();
        }

        @Override
        public Bundle getSessionInfo() {
            return screen();
        }
    };

    private static Bundle screen() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", new Intent("org.zx.AuthComp.LOGIN").setPackage(PACKAGE));
        return bundle;
    }

    public static void signIn(String uid, String username, String nickname, String mobile, String token) {
        try {
            account = new JSONObject().put("uid", uid).put("username", username).put("nickname", nickname)
                    .put("mobile", mobile).put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void signOut() {
        account = null;
    }

    public static IBinder getBinder() {
        return BINDER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
