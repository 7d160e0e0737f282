package cn.dradaria.cloud.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.utils.SimpleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageBrowseTest extends StorageHarness {
    static List<String> names(ListInfoRes res) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : res.list) {
            names.add(info.displayName);
        }
        return names;
    }

    @Test
    public void listsWholeAndByPageReadsMetaAndSearchesByName() throws Exception {
        for (String name : new String[]{"docs", "music", "notes"}) {
            StorageHarness.<FileInfoRes>call(l -> storage.makeDir(ROOT + "/" + name, l));
        }

        ListInfoRes all = call(l -> storage.getFileList(ROOT, null, null, l));
        assertTrue(names(all).containsAll(List.of("docs", "music", "notes", "照片")));

        ListInfoRes first = call(l -> storage.getFileListByPage(ROOT, null, null, null, 2, l));
        assertEquals(2, first.list.size());
        assertFalse(first.nextMarker == null || first.nextMarker.isEmpty());
        ListInfoRes second = call(l -> storage.getFileListByPage(ROOT, null, null, first.nextMarker, 2, l));
        assertEquals(2, second.list.size());
        assertTrue(second.nextMarker == null || second.nextMarker.isEmpty());

        MetaRes meta = call(l -> storage.getFileMeta(ROOT + "/music", false, l));
        assertNotNull(meta.commonFileInfo);
        assertTrue(meta.commonFileInfo.isDir);
        assertEquals("music", meta.commonFileInfo.displayName);

        ListInfoRes found = call(l -> storage.search(ROOT, "o", false, false, l));
        assertEquals(List.of("docs", "notes"), names(found));
    }

    @Test
    public void aSearchThatFailsReportsItsError() throws Exception {
        CallFailed failed = assertThrows(CallFailed.class,
                () -> StorageHarness.<ListInfoRes>call(l -> storage.search(ROOT + "/none", null, false, false, l)));
        assertEquals(-999, failed.code);
    }

    @Test
    public void aPageAskedWhileTheWholeListingIsInFlightGetsItsOwnPage() throws Exception {
        for (String name : new String[]{"docs", "music", "notes"}) {
            StorageHarness.<FileInfoRes>call(l -> storage.makeDir(ROOT + "/" + name, l));
        }
        ListInfoRes[] all = new ListInfoRes[1];
        ListInfoRes page = call(l -> {
            storage.getFileList(ROOT, null, null, new SimpleListener<ListInfoRes>() {
                @Override
                public void onComplete(ListInfoRes res) {
                    all[0] = res;
                }

                @Override
                public void onException(int code, String message) {
                }
            });
            storage.getFileListByPage(ROOT, null, null, null, 2, l);
        });
        assertEquals(2, page.list.size());
        waitFor(() -> all[0] != null);
        assertEquals(4, all[0].list.size());
    }

    @Test
    public void checksWhichCloudFilesExist() throws Exception {
        StorageHarness.<FileInfoRes>call(l -> storage.makeDir(ROOT + "/docs", l));
        ListInfoRes found = call(l -> storage.checkCloudFilesExit(List.of(ROOT + "/docs", ROOT + "/none"), l));
        assertEquals(1, found.list.size());
        assertEquals(ROOT + "/docs", found.list.get(0).path);
    }

    @Test
    public void theEngineVersionAskedOnTheMainThreadComesOnceTheServiceHasConnected() throws Exception {
        long asked = System.currentTimeMillis();
        assertEquals(0, storage.getStorageEngineVersion());
        assertTrue(System.currentTimeMillis() - asked < 5000);
        // On a device a connection that has been unbound never arrives.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10001, storage.getStorageEngineVersion());
    }
}
