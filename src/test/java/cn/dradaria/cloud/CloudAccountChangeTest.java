package cn.dradaria.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.secret.CryptoManage;
import cn.dradaria.cloud.finder.FinderMobileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApplication.class)
public class CloudAccountChangeTest {
    private final CloudApplication app = (CloudApplication) RuntimeEnvironment.getApplication();

    private void signedInState() {
        CryptoManage.key = "0123456789abcdef";
        app.getSharedPreferences("cloud_push", Context.MODE_PRIVATE).edit().putString("device_tag", "tag-1").commit();
        app.getSharedPreferences(FinderMobileService.prefsName, Context.MODE_PRIVATE).edit().putString("token", "t").commit();
    }

    private void assertLoggedOut() {
        assertEquals("", CryptoManage.key);
        assertEquals("", app.getSharedPreferences("cloud_push", Context.MODE_PRIVATE).getString("device_tag", null));
        assertFalse(app.getSharedPreferences(FinderMobileService.prefsName, Context.MODE_PRIVATE).contains("token"));
        assertEquals("logout", storageStart().getStringExtra("change"));
    }

    private Intent storageStart() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && "cn.dradaria.cloud.storage.StorageAccountChangeService".equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("storage not told");
    }

    @Test
    public void logoutBroadcastReleasesTheAccountAndReachesStorageAndFinder() {
        signedInState();
        NubiaAccountManager before = NubiaAccountManager.getInstance(app);
        app.sendBroadcast(new Intent("org_zx_AuthComp_zte_account_logout"));
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOut();
        assertNotSame(before, NubiaAccountManager.getInstance(app));
    }

    @Test
    public void accountServiceForwardsTheChange() {
        signedInState();
        NubiaAccountService service = Robolectric.buildService(NubiaAccountService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("change", "logout"));
        assertEquals("logout", storageStart().getStringExtra("change"));
        assertFalse(app.getSharedPreferences(FinderMobileService.prefsName, Context.MODE_PRIVATE).contains("token"));
    }
}
