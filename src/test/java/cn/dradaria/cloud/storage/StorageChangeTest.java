package cn.dradaria.cloud.storage;

import static cn.dradaria.cloud.storage.StorageBrowseTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageChangeTest extends StorageHarness {
    private List<String> list(String folder) throws Exception {
        return names(call(l -> storage.getFileList(folder, null, null, l)));
    }

    @Test
    public void anEmptyRecyclebinPageKeepsItsMarker() {
        RecyclebinListInfoRes page = new RecyclebinListInfoRes(0, "");
        page.nextMarker = "next";
        assertEquals("next", acrossProcess(page).nextMarker);
    }

    @Test
    public void changesShowInTheNextListing() throws Exception {
        for (String folder : new String[]{"/a", "/b", "/a/c"}) {
            StorageHarness.<FileInfoRes>call(l -> storage.makeDir(ROOT + folder, l));
        }
        assertEquals(List.of("c"), list(ROOT + "/a"));

        StorageHarness.<FromToRes>call(l -> storage.renameFiles(List.of(new FromToInfo(ROOT + "/a/c", "d")), l));
        assertEquals(List.of("d"), list(ROOT + "/a"));

        StorageHarness.<FromToRes>call(l -> storage.moveFiles(List.of(new FromToInfo(ROOT + "/a/d", ROOT + "/b/d")), l));
        assertEquals(List.of(), list(ROOT + "/a"));
        assertEquals(List.of("d"), list(ROOT + "/b"));

        StorageHarness.<FromToRes>call(l -> storage.copyFiles(List.of(new FromToInfo(ROOT + "/b/d", ROOT + "/a")), l));
        assertEquals(List.of("d"), list(ROOT + "/a"));
        assertEquals(List.of("d"), list(ROOT + "/b"));

        StorageHarness.<SimpleRes>call(l -> storage.deleteFiles(List.of(ROOT + "/a/d"), l));
        assertEquals(List.of(), list(ROOT + "/a"));

        StorageHarness.<SimpleRes>call(l -> storage.trashFiles(List.of(ROOT + "/b/d"), l));
        assertEquals(List.of(), list(ROOT + "/b"));
        RecyclebinListInfoRes bin = call(l -> storage.getRecyclebinList(null, 50, l));
        assertEquals(1, bin.list.size());
        assertEquals("d", bin.list.get(0).displayName);

        StorageHarness.<SimpleRes>call(l -> storage.restoreFiles(List.of(bin.list.get(0).fsId), l));
        assertEquals(List.of("d"), list(ROOT + "/b"));

        StorageHarness.<SimpleRes>call(l -> storage.trashFiles(List.of(ROOT + "/b/d"), l));
        StorageHarness.<SimpleRes>call(storage::clearRecyclebin);
        assertTrue(StorageHarness.<RecyclebinListInfoRes>call(l -> storage.getRecyclebinList(null, 50, l)).list.isEmpty());
        assertEquals(List.of(), list(ROOT + "/b"));
    }

    @Test
    public void copiesIntoTheTopFolder() throws Exception {
        for (String folder : new String[]{"/b", "/b/d"}) {
            StorageHarness.<FileInfoRes>call(l -> storage.makeDir(ROOT + folder, l));
        }
        StorageHarness.<FromToRes>call(l -> storage.copyFiles(List.of(new FromToInfo(ROOT + "/b/d", ROOT)), l));
        assertTrue(list(ROOT).contains("d"));
    }
}
