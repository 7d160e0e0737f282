package com.talletia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.SignedIn;

import com.talletia.payment.PaymentActivity;
import com.talletia.stubs.server.StubServer;
import com.talletia.zbackup.platservice.ZBackupPlatService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;
import org.zx.AuthComp.AuthCompService;

import zte.com.market.MarketService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app as Android would: the loopback stand-ins first, then Robolectric creates the Application from the
 * manifest (main process), the other apps of the phone are installed (the account app with a signed-in test account,
 * the backup platform service, the payment app, the app store), the app's own services are created when bound, the launcher activity (or the intent that -Dstart.action / -Dstart.component with
 * -Dstart.extras=key=value,... name) is launched, and its window is left as target/start/screen.png with its
 * visible texts in target/start/texts.txt.
 *   mvn -B -ntp test-compile surefire:test -Dtest=AppStart [-Dstart.action=...|-Dstart.component=pkg/cls] [-Dstart.extras=k=v,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void servers() throws Exception {
        StubServer.start();
        // Android creates an app's own service when something binds it; this has Robolectric do the same.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void start() throws Exception {
        installOtherApps();
        Activity activity = launch(intent());
        List<String> texts = save(activity, new File("target/start"));
        System.out.println("started " + activity.getComponentName().flattenToShortString() + ": " + texts);
    }

    /**
     * What Android gives a started app: its process in the running list, and the phone's Wi-Fi address. Then the other apps of the phone: the
     * account app's stand-in with a signed-in test account, the backup platform service's stand-in, the payment app's
     * stand-in (its activity takes the buy intent) and the app store's download service.
     */
    public static void installOtherApps() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
        WifiInfo wifi = ShadowWifiInfo.newInstance(); // the phone's Wi-Fi address is this machine's loopback
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        install(app, AuthCompService.PACKAGE);
        SignedIn.accountApp(app, "10001", "demo", "Demo user", "demo-account-token");
        platformService(app);
        PackageInfo payment = install(app, "com.talletia.payment");
        ComponentName pay = new ComponentName(payment.packageName, PaymentActivity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pay);
        IntentFilter buy = new IntentFilter(PaymentActivity.ACTION);
        buy.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pay, buy);
        PackageInfo market = install(app, "zte.com.market");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketService.ACTION).setPackage(market.packageName),
                new ComponentName(market.packageName, MarketService.class.getName()), new MarketService.Store());
    }

    /** Installs another app as Android holds it: its APK (an empty file here) at /data/app/<package>/base.apk's place. */
    private static PackageInfo install(android.app.Application app, String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        File apk = RuntimeEnvironment.getTempDirectory().createIfNotExists("data").resolve("app/" + packageName + "/base.apk").toFile();
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** The backup platform service's stand-in, handed to the app's binding as Android would. */
    public static void platformService(android.app.Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(ZBackupPlatService.PACKAGE, ZBackupPlatService.PACKAGE + ".ZBackupPlatService"),
                new ComponentName(ZBackupPlatService.PACKAGE, ZBackupPlatService.class.getName()), ZBackupPlatService.getBinder());
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android: an unbind is no disconnection
    }

    static Intent intent() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String action = System.getProperty("start.action");
        String component = System.getProperty("start.component");
        Intent intent;
        if (component != null && !component.isEmpty()) {
            intent = new Intent(action).setComponent(ComponentName.unflattenFromString(component));
        } else if (action != null && !action.isEmpty()) {
            intent = new Intent(action).setPackage(app.getPackageName());
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        String extras = System.getProperty("start.extras");
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? kv[1] : "";
                // true and false go in as booleans, as a caller's putExtra(key, true) would put them
                if ("true".equals(value) || "false".equals(value)) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(kv[0], value);
                }
            }
        }
        return intent;
    }

    /** Resolves the intent's activity from the manifest and runs it through create, start, resume. */
    static Activity launch(Intent intent) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Draws every window of the app (activity and dialogs) into one PNG and writes the visible texts. */
    static List<String> save(Activity activity, File dir) throws Exception {
        dir.mkdirs();
        List<String> texts = new ArrayList<>();
        // the activity's window first, the windows over it (dialogs) centred on it
        View decor = activity.getWindow().getDecorView();
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        roots.remove(decor);
        roots.add(0, decor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
            collect(root, texts);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, "texts.txt").toPath(), String.join("\n", texts).getBytes(StandardCharsets.UTF_8));
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
