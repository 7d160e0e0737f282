package cn.dradaria.cloud.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.service.CloudManagerService;
import cn.dradaria.cloud.service.ICloudManagerIml;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.service.IntentSyncService;
import cn.dradaria.notepad.preset.NotePadSyncStorage;

import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.FinderApi;
import com.talletia.stubs.server.StubServer;
import com.talletia.stubs.server.SyncApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import cn.dradaria.cloud.accounts.NubiaAccountManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test set-up for the user center: a signed-in account, the loopback servers, the app's module
 * lookup and sync services bound as the app binds them, and the notepad app's sync module.
 */
final class UserCenterEnv {
    static final String NOTE_PKG = "cn.dradaria.notepad.preset";
    static final String NOTE_CLS = "cn.dradaria.notepad.preset.NotePadSyncService";

    final Application app;
    final ServiceController<IntentSyncService> sync;

    UserCenterEnv() throws Exception {
        StubServer.start();
        SyncApi.reset();
        AccountApi.reset();
        FinderApi.reset();
        app = SignedIn.signIn("1001", "alice");
        bind(new Intent(CloudManager.ACTION).setPackage(CloudManager.AppPackageName), CloudManagerService.class,
                new ICloudManagerIml(app).asBinder());
        installNotepad();
        Intent syncIntent = new Intent(SyncManager.ACTION).setPackage(SyncManager.AppPackageName);
        sync = Robolectric.buildService(IntentSyncService.class, syncIntent).create();
        bind(syncIntent, IntentSyncService.class, sync.get().onBind(new Intent(syncIntent)));
        shadowOf(app).clearStartedServices();
    }

    private void bind(Intent intent, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
    }

    private void installNotepad() {
        ServiceInfo info = new ServiceInfo();
        info.packageName = NOTE_PKG;
        info.name = NOTE_CLS;
        info.nonLocalizedLabel = "Notes";
        info.labelRes = android.R.string.untitled;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NOTE_PKG;
        info.metaData = new Bundle();
        info.metaData.putInt("nubia.cloud.module.Type", SyncType.NOTEPAD.intValue());
        info.metaData.putString("nubia.cloud.module.Token", NotePadSyncStorage.TOKEN);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = info;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("nubia.cloud.SyncAdapter"), resolveInfo);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("nubia.cloud.SyncAdapter").setClassName(NOTE_PKG, NOTE_CLS),
                new ComponentName(NOTE_PKG, NOTE_CLS), new NotePadSyncStorage());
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
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The first view under root showing exactly this text, or null. */
    static View withText(View root, CharSequence text) {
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

    static Dialog dialog() {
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

    void release() {
        sync.destroy();
        SignedIn.release(app);
    }
}
