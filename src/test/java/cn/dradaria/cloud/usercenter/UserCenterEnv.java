package cn.dradaria.cloud.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.common.statistic.ZteTrackManager;

import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;
import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.FinderApi;
import com.talletia.stubs.server.StubServer;
import com.talletia.stubs.server.SyncApi;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test set-up for the user center: a signed-in account, the loopback servers and screen helpers. */
public final class UserCenterEnv {
    final Application app;

    UserCenterEnv() throws Exception {
        StubServer.start();
        SyncApi.reset();
        AccountApi.reset();
        FinderApi.reset();
        app = SignedIn.signIn("1001", "alice");
        ApplicationHelper.init(app);
        ZteTrackManager.getInstance().init(app);
    }

    /** Installs the cloud disk app's screen as a surface module that needs the account password. */
    void installCloudDisk() {
        ActivityInfo info = new ActivityInfo();
        info.packageName = "talletia.com.cn.filer";
        info.name = "talletia.com.cn.filer.cloud.ui.CloudFileListActivity";
        info.nonLocalizedLabel = "Cloud disk";
        info.labelRes = android.R.string.untitled;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.metaData = new Bundle();
        info.metaData.putString("nubia.cloud.module.Permission", "password");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = info;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("nubia.cloud.SurfaceAdapter"), resolveInfo);
    }

    /** Lets the main looper run (bindings, task results) until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", met);
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The started activity with this action or component class, skipping others. */
    Intent started(String actionOrClass) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(intent.getAction())
                    || (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }

    /** The server's switch state of a sync type, read through its own status endpoint. */
    int serverSwitch(int type) throws Exception {
        String token = SignedIn.offMain(NubiaAccountManager.getInstance(app)::getCloudToken);
        HttpURLConnection http = (HttpURLConnection) new URL(StubServer.start().address() + "/switch/status.zte").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("cloud_token=" + URLEncoder.encode(token, "UTF-8") + "&switch_types=" + type).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return reply.getJSONObject("data").getJSONObject(String.valueOf(type)).getInt("switch_on");
    }

    boolean serverSwitchIs(int type, int value) {
        try {
            return serverSwitch(type) == value;
        } catch (Exception e) {
            return false;
        }
    }

    void release() throws Exception {
        SignedIn.release(app);
        // The storage root is cached per process; each test here has its own.
        java.lang.reflect.Field externalPath = ASlocalInfo.class.getDeclaredField("externalPath");
        externalPath.setAccessible(true);
        externalPath.set(null, null);
    }
}
