package cn.dradaria.cloud.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.remote.finder.ReportThread;

import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.FinderApi;
import com.talletia.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Phone-finder commands pushed by the server, run by FinderMobileService. */
@RunWith(RobolectricTestRunner.class)
public class FinderMobileServiceTest {
    private final Application app = SignedIn.signIn("1001", "alice");
    private ServiceController<FinderMobileService> service;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AccountApi.reset();
        FinderApi.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        clearStatic(FinderMobileFloatWindow.class);
        clearStatic(FinderAccountManager.class);
        SignedIn.release(app);
    }

    /** The app process ends between tests here, not the JVM: its singletons go with it. */
    static void clearStatic(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Sends the push broadcast and runs the service start it leads to. */
    private void push(JSONObject content) throws Exception {
        Intent pushIntent = new Intent("com.talletia.cloud.PUSH_MESSAGE")
                .putExtra("extra", new JSONObject().put("push_type", "finder").put("content", content.toString()).toString());
        app.sendBroadcast(pushIntent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!"cn.dradaria.cloud.mobile.finder.service".equals(started.getAction()));
        start(started);
    }

    private void start(Intent intent) {
        if (service == null) service = Robolectric.buildService(FinderMobileService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
    }

    private static JSONObject command(int type, int id) throws Exception {
        return new JSONObject().put("remote_type", "finder").put("command_type", type).put("command_id", id);
    }

    private View window() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static Map<String, String> lastReport() {
        List<Map<String, String>> reports = FinderApi.reports();
        return reports.isEmpty() ? null : reports.get(reports.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void lockShowsTheLockScreenAndReportsAndARestartShowsItAgain() throws Exception {
        String lockInfo = Base64.encodeToString("Call 555 0100".getBytes("UTF-8"), Base64.NO_WRAP);
        push(command(2, 41).put("lock_info", lockInfo));
        waitFor(() -> FinderApi.reports().size() == 1);

        Map<String, String> report = lastReport();
        assertEquals("2", report.get("command_type"));
        JSONObject data = new JSONObject(report.get("data"));
        assertEquals(41, data.getInt("command_id"));
        assertEquals(1, data.getInt("execute_result"));
        assertEquals(0, data.getJSONObject("content").getInt("error_code"));
        assertTrue(app.getSharedPreferences("finder", Context.MODE_PRIVATE).getBoolean("lock", false));
        Intent lockBroadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "cn.dradaria.cc.mobile_lock".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(lockBroadcast);
        assertFalse(lockBroadcast.getBooleanExtra("enable", true));
        assertEquals("Call 555 0100", text(window(), R.id.tv_mobile_tip));

        // The window goes away with the service; a start with no push shows the saved lock again.
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeView(window());
        service.destroy();
        service = null;
        clearStatic(FinderMobileFloatWindow.class);
        start(new Intent("cn.dradaria.cloud.mobile.finder.service"));
        waitFor(() -> window() != null);
        assertEquals("Call 555 0100", text(window(), R.id.tv_mobile_tip));
    }

    @Test
    public void theAccountPasswordUnlocksThroughTheServer() throws Exception {
        push(command(2, 42).put("lock_info", Base64.encodeToString("lost".getBytes(), Base64.NO_WRAP)));
        waitFor(() -> window() != null && FinderApi.reports().size() == 1);
        View root = window();
        root.findViewById(R.id.tvUnlock).performClick();
        ((EditText) root.findViewById(R.id.et_finderUnlockPassword)).setText("secret");
        root.findViewById(R.id.tvFinderUnlockOk).performClick();

        waitFor(() -> FinderApi.state("unlocked") != null && window() == null);
        assertFalse(app.getSharedPreferences("finder", Context.MODE_PRIVATE).getBoolean("lock", true));
    }

    @Test
    public void aRefusedAccountTokenLetsTheUserTryTheUnlockAgain() throws Exception {
        AccountApi.refuse(SignedIn.TOKEN);
        push(command(2, 47).put("lock_info", Base64.encodeToString("lost".getBytes(), Base64.NO_WRAP)));
        waitFor(() -> window() != null);
        View root = window();
        root.findViewById(R.id.tvUnlock).performClick();
        waitFor(() -> text(root, R.id.tv_finderLink).contains("alice"));
        ((EditText) root.findViewById(R.id.et_finderUnlockPassword)).setText("secret");
        View ok = root.findViewById(R.id.tvFinderUnlockOk);
        ok.performClick();
        waitFor(ok::isEnabled);
    }

    @Test
    public void ringShowsTheMessageAndStopEndsIt() throws Exception {
        push(command(4, 43).put("password", "Please call me"));
        waitFor(() -> window() != null && FinderApi.reports().size() == 1);
        assertEquals("Please call me", text(window(), R.id.tv_finder_shake_message));
        assertEquals("4", lastReport().get("command_type"));

        push(command(5, 44));
        waitFor(() -> window() == null && FinderApi.reports().size() == 2);
        assertEquals("5", lastReport().get("command_type"));
    }

    @Test
    public void wipeReportsAndThenBroadcastsTheMasterClear() throws Exception {
        push(command(7, 45));
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.REMOTE_MASTER_CLEAR".equals(i.getAction())));
        assertEquals("7", lastReport().get("command_type"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "cn.dradaria.intent.action.REMOTE_MASTER_CLEAR".equals(i.getAction())));
    }

    @Test
    public void fetchedCommandIsDecryptedAndRun() throws Exception {
        NubiaAccountManager accounts = NubiaAccountManager.getInstance(app);
        SignedIn.offMain(accounts::getCloudToken);
        // The phone decrypts with the key and IV the account server handed out with its cloud token.
        FinderApi.putCommand("code-9", command(4, 46).put("password", "Fetched message"),
                accounts.getSecretKey(), accounts.getIv());
        push(command(9, 0).put("command_code", "code-9"));
        waitFor(() -> window() != null && FinderApi.reports().size() == 1);
        assertEquals("Fetched message", text(window(), R.id.tv_finder_shake_message));
        assertEquals("46", String.valueOf(new JSONObject(lastReport().get("data")).getInt("command_id")));
    }

    @Test
    public void reportThreadSendsItsDataAndCommandType() throws Exception {
        new ReportThread(app, "{\"command_id\":48}", 4).start();
        waitFor(() -> FinderApi.reports().size() == 1);
        assertEquals("4", lastReport().get("command_type"));
        assertEquals(48, new JSONObject(lastReport().get("data")).getInt("command_id"));
    }
}
