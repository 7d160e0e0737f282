package cn.dradaria.cloud.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dradaria.cloud.R;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.common.dev.ServerType;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevModeActivityTest {

    private static View row(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void rowsSwitchTheServerTheLogAndTheFeatures() {
        DevModeActivity activity = Robolectric.buildActivity(DevModeActivity.class).setup().get();
        ListView list = activity.getListView();

        row(list, ServerType.TEST_SERVER_ADDRESS.displayName).findViewById(R.id.item_layout).performClick();
        assertEquals(ServerType.TEST_SERVER_ADDRESS, CloudConfigCtrl.getServerType(activity));
        assertTrue(CloudConfigCtrl.getServerAddress(activity).endsWith(
                CloudConfigCtrl.pointAt(ServerType.TEST_SERVER_ADDRESS.address)));

        row(list, "log_config").findViewById(R.id.item_layout).performClick();
        assertTrue(LogUtil.DEBUG);
        assertTrue(CloudSettings.App.getBoolean(activity.getContentResolver(), LogUtil.LOG_OPEN_KEY, false));

        row(list, "reyun_config").findViewById(R.id.item_layout).performClick();
        assertTrue(CloudSettings.App.getBoolean(activity.getContentResolver(), LogUtil.REYUN_STYLE, false));

        // back to the business server for the other tests
        row(list, ServerType.BUSINESS_SERVER_ADDRESS.displayName).findViewById(R.id.item_layout).performClick();
        assertEquals(ServerType.BUSINESS_SERVER_ADDRESS, CloudConfigCtrl.getServerType(activity));
        LogUtil.DEBUG = false;
    }
}
