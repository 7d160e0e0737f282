package cn.dradaria.cloud.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.zx.AuthComp.AuthCompService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Test set-up: the account app stand-in with a signed-in user, and work run off the main thread. */
public final class SignedIn {
    public static final String TOKEN = "acct-token-1";

    public static Application signIn(String uid, String name) {
        Application app = RuntimeEnvironment.getApplication();
        AuthCompService.signIn(uid, name, "Nick " + name, "13800000000", TOKEN);
        Intent intent = new Intent(AuthCompService.ACTION).setPackage(AuthCompService.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AuthCompService.PACKAGE, AuthCompService.class.getName()), AuthCompService.getBinder());
        return app;
    }

    /** Runs work on a worker thread while the main looper delivers bindings and replies. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(work);
            long deadline = System.currentTimeMillis() + 20000;
            while (!future.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return future.get(1, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
    }

    public static void release(Application app) {
        AuthCompService.signOut();
        NubiaAccountManager.getInstance(app).release2();
    }
}
