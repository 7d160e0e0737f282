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

/** Test set-up: the account app stand-in with a signed-in user who has accepted the policy, and work run off the main thread. */
public final class SignedIn {
    public static final String TOKEN = "acct-token-1";
    /** CloudApplication's start thread (settings, then the push checks 2 s in). */
    private static final String START_THREAD = "cn.dradaria.cloud.CloudApplication$InitThread";

    public static Application signIn(String uid, String name) {
        Application app = RuntimeEnvironment.getApplication();
        accountApp(app, uid, name, "Nick " + name, TOKEN);
        acceptPolicy(app);
        return app;
    }

    /** The account app's stand-in with this account signed in, handed to the app's binding as Android would. */
    public static void accountApp(Application app, String uid, String name, String nickname, String token) {
        AuthCompService.signIn(uid, name, nickname, "13800000000", token);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AuthCompService.ACTION).setPackage(AuthCompService.PACKAGE),
                new ComponentName(AuthCompService.PACKAGE, AuthCompService.class.getName()), AuthCompService.getBinder());
    }

    /**
     * The user has accepted the privacy policy, stored as the consent dialog stores it. CloudApplication's start
     * reads the flag on its own thread (still unaccepted on a fresh install), so that read is awaited first.
     */
    public static void acceptPolicy(Application app) {
        cn.dradaria.cloud.PreferenceUtils.putEncryptedBoolean(app, "show_policy", false);
        while (Thread.getAllStackTraces().entrySet().stream().anyMatch(thread ->
                thread.getKey().getClass().getName().equals(START_THREAD) && !readPolicy(thread.getValue()))) {
            java.util.concurrent.locks.LockSupport.parkNanos(5_000_000);
        }
        NubiaAccountManager.getInstance(app).setAgreedPolicy(true);
    }

    /** The start thread is past its settings: waiting before, or in, the push check. */
    private static boolean readPolicy(StackTraceElement[] stack) {
        java.util.List<String> methods = java.util.Arrays.stream(stack).map(StackTraceElement::getMethodName)
                .collect(java.util.stream.Collectors.toList());
        return methods.contains("checkPushRegistration")
                || (!methods.contains("initSettings") && methods.stream().anyMatch(m -> m.startsWith("sleep")));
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
        // The app's start (its push checks run 2 s in) and requests still on their way end within this test: replies
        // come through the main looper, which the next test starts afresh, Volley holds back later requests to the
        // same address until they end, and a push check ending later would make the next test's account manager.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && Thread.getAllStackTraces().entrySet().stream().anyMatch(thread ->
                thread.getKey().getClass().getName().equals(START_THREAD)
                || java.util.Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().startsWith("com.talletia.cloud.push.")
                        || f.getClassName().equals("com.android.volley.toolbox.RequestFuture")))) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.concurrent.locks.LockSupport.parkNanos(5_000_000);
        }
        AuthCompService.signOut();
        NubiaAccountManager.getInstance(app).release();
    }
}
