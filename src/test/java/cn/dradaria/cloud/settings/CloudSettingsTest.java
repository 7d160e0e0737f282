package cn.dradaria.cloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.settings.common.CloudSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest {
    private final Application app = SignedIn.signIn("1001", "alice");

    @After
    public void tearDown() {
        SignedIn.release(app);
    }

    @Test
    public void appWideValueIsStoredUpdatedAndReadBack() {
        ContentResolver resolver = app.getContentResolver();
        assertEquals(7, CloudSettings.App.getInt(resolver, "nubia_cloud_reyun_style", 7));
        assertTrue(CloudSettings.App.putInt(resolver, "nubia_cloud_reyun_style", 1));
        assertTrue(CloudSettings.App.putInt(resolver, "nubia_cloud_reyun_style", 2));
        assertEquals(2, CloudSettings.App.getInt(resolver, "nubia_cloud_reyun_style", 7));
        // the second put updated the row rather than adding one, in the app-wide rows (user_id 0)
        try (Cursor cursor = resolver.query(CloudSettings.CONTENT_URI.buildUpon().appendQueryParameter("user_id", "0").build(),
                null, "name=?", new String[]{"nubia_cloud_reyun_style"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void userValuesBelongToTheSignedInAccount() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        SignedIn.offMain(() -> CloudSettings.User.putBoolean(resolver, "contacts", true));
        assertTrue(SignedIn.offMain(() -> CloudSettings.User.getBoolean(resolver, "contacts", false)));
        // the app-wide rows do not see it
        assertNull(CloudSettings.App.getString(resolver, "contacts"));
        assertFalse(CloudSettings.App.getBoolean(resolver, "contacts", false));
    }
}
