package cn.dradaria.cloud.storage;

import static cn.dradaria.cloud.storage.StorageHarness.ROOT;
import static cn.dradaria.cloud.storage.StorageHarness.storage;
import static cn.dradaria.cloud.storage.StorageHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.viewpager.widget.PagerAdapter;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;
import cn.dradaria.cloud.storage.ui.CloudActionModeCallback;
import cn.dradaria.cloud.storage.ui.NoScrollableViewPager;
import cn.dradaria.cloud.storage.ui.TransferListActivity;
import cn.dradaria.cloud.storage.ui.interf.IActionModeStateListener;

import com.talletia.mifavor.androidx.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferListActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StorageHarness.start();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        StorageHarness.stop(app);
    }

    @Test
    public void notificationOpensTheListWithItsRunningAndFinishedTabs() throws Exception {
        File local = new File(app.getFilesDir(), "up/song.mp3");
        StorageTransferTest.randomFile(local, 50_000);
        StorageHarness.Progress up = new StorageHarness.Progress();
        storage(app).uploadFile(List.of(new UploadFileTask(local.getPath(), ROOT + "/song.mp3", false,
                FileTransferTask.UpDownloadPolicy.OVERWRITE)), up);
        waitFor(() -> up.saw(FileTransferTask.STATE_TASK_DONE));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TransferListActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<TransferListActivity> controller = Robolectric.buildActivity(TransferListActivity.class, open).setup();
        TransferListActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        NoScrollableViewPager pager = activity.findViewById(R.id.viewPager);
        PagerAdapter tabs = pager.getAdapter();
        assertEquals(2, tabs.getCount());
        assertEquals(activity.getString(R.string.storage_transportation), tabs.getPageTitle(0));
        assertEquals(activity.getString(R.string.storage_finished), tabs.getPageTitle(1));
        // A finished transfer's notification opens the finished tab, a running one the running tab.
        assertEquals(open.getIntExtra("FinishTransport", 0) == 5 ? 1 : 0, pager.getCurrentItem());

        waitFor(() -> {
            List<RecyclerView> lists = new java.util.ArrayList<>();
            collect(activity.getWindow().getDecorView(), lists);
            for (RecyclerView list : lists) {
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void theSelectionBarShowsAndItsBackArrowEndsTheMode() {
        TransferListActivity activity = Robolectric.buildActivity(TransferListActivity.class).setup().get();
        View[] bar = new View[1];
        boolean[] ended = new boolean[1];
        CloudActionModeCallback callback = new CloudActionModeCallback(activity, new IActionModeStateListener() {
            @Override
            public void onDestroyActionMode() {
                ended[0] = true;
            }

            @Override
            public void selectAllOrNone() {
            }
        });
        ActionMode mode = new ActionMode() {
            @Override
            public void setCustomView(View view) {
                bar[0] = view;
            }

            @Override
            public void finish() {
                callback.onDestroyActionMode(this);
            }
        };
        assertTrue(callback.onCreateActionMode(mode, null));
        bar[0].findViewById(R.id.back_arrow).performClick();
        assertTrue(ended[0]);
    }

    private static void collect(android.view.View view, List<RecyclerView> into) {
        if (view instanceof RecyclerView) {
            into.add((RecyclerView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }
}
