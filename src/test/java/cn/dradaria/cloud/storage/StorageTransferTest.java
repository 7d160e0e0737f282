package cn.dradaria.cloud.storage;

import static cn.dradaria.cloud.storage.StorageBrowseTest.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.bean.DownloadFileTask;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;

import com.dranotec.sdk.repository.provider.CloudProvider;
import com.talletia.stubs.server.PdsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class StorageTransferTest extends StorageHarness {
    static byte[] randomFile(File file, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    @Test
    public void uploadsAndDownloadsRealBytesWithProgress() throws Exception {
        File local = new File(app.getFilesDir(), "up/report.bin");
        byte[] data = randomFile(local, 700_000);
        StorageHarness.Progress up = new StorageHarness.Progress();
        storage.uploadFile(List.of(new UploadFileTask(local.getPath(), ROOT + "/report.bin", false,
                FileTransferTask.UpDownloadPolicy.OVERWRITE)), up);
        waitFor(() -> up.saw(FileTransferTask.STATE_TASK_DONE) || up.saw(FileTransferTask.STATE_TASK_FAILED));
        assertTrue(up.toString(), up.saw(FileTransferTask.STATE_TASK_DONE));
        assertTrue(names(call(l -> storage.getFileList(ROOT, null, null, l))).contains("report.bin"));
        assertEquals(1, TransferInfo.getTaskListByState(app, FileTransferTask.STATE_TASK_DONE).size());

        File copy = new File(app.getFilesDir(), "down/report.bin");
        StorageHarness.Progress down = new StorageHarness.Progress();
        storage.downloadFile(List.of(new DownloadFileTask(ROOT + "/report.bin", copy.getPath(), false,
                FileTransferTask.UpDownloadPolicy.OVERWRITE)), down);
        waitFor(() -> down.saw(FileTransferTask.STATE_TASK_DONE) || down.saw(FileTransferTask.STATE_TASK_FAILED));
        assertTrue(down.toString(), down.saw(FileTransferTask.STATE_TASK_DONE));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        assertTrue(down.saw(FileTransferTask.STATE_TASK_RUNNING) || down.saw(FileTransferTask.STATE_TASK_CREATE));
    }

    private FileTransferTask upload(String name, int size, StorageHarness.Progress progress) throws Exception {
        File local = new File(app.getFilesDir(), "up/" + name);
        randomFile(local, size);
        FileTransferTask task = new UploadFileTask(local.getPath(), ROOT + "/" + name, false,
                FileTransferTask.UpDownloadPolicy.OVERWRITE);
        storage.uploadFile(List.of(task), progress);
        return task;
    }

    @Test
    public void pausesRestartsAndRemovesOneTaskOrAll() throws Exception {
        PdsApi.setTransferDelay(150);
        StorageHarness.Progress one = new StorageHarness.Progress();
        FileTransferTask task = upload("one.bin", 1_000_000, one);
        waitFor(() -> one.saw(FileTransferTask.STATE_TASK_CREATE));
        storage.pauseTask(task, one);
        waitFor(() -> one.saw(FileTransferTask.STATE_TASK_PAUSE));
        List<FileTransferTask> tasks = call(l -> storage.getFileTaskList(l, one));
        assertEquals(FileTransferTask.STATE_TASK_PAUSE, find(tasks, "one.bin").getStatusTaskCode());
        storage.restartTask(task, one);
        waitFor(() -> one.saw(FileTransferTask.STATE_TASK_DONE));

        StorageHarness.Progress two = new StorageHarness.Progress();
        StorageHarness.Progress three = new StorageHarness.Progress();
        upload("two.bin", 1_000_000, two);
        upload("three.bin", 1_000_000, three);
        waitFor(() -> two.saw(FileTransferTask.STATE_TASK_CREATE) && three.saw(FileTransferTask.STATE_TASK_CREATE));
        storage.pauseAllTask(FileTaskType.ALL, two);
        waitFor(() -> two.saw(FileTransferTask.STATE_TASK_PAUSE) && three.saw(FileTransferTask.STATE_TASK_PAUSE));
        storage.removeAllTask(FileTaskType.ALL, two);
        waitFor(() -> two.saw(FileTransferTask.STATE_TASK_REMOVE) && three.saw(FileTransferTask.STATE_TASK_REMOVE));

        PdsApi.setTransferDelay(0);
        List<String> cloud = names(call(l -> storage.getFileList(ROOT, null, null, l)));
        assertTrue(cloud.contains("one.bin"));
        assertFalse(cloud.contains("two.bin") || cloud.contains("three.bin"));
        assertEquals(List.of(ROOT + "/one.bin"), targets(TransferInfo.getTaskListByState(app, FileTransferTask.STATE_TASK_DONE)));
    }

    @Test
    public void exceededQuotaAndMissingFileTakeTheirErrorPaths() throws Exception {
        // Signing in has the app resize the new drive (10 GB) to the account's space; the small quota goes in after that.
        long deadline = System.currentTimeMillis() + 30000;
        while (StorageHarness.<QuotaRes>call(l -> storage.getQuota(l)).getTotal() == 10L * 1024 * 1024 * 1024) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
        StorageHarness.<QuotaRes>call(l -> storage.updateQuota(l, 100_000));
        StorageHarness.Progress big = new StorageHarness.Progress();
        upload("big.bin", 300_000, big);
        waitFor(() -> big.saw(-2011));
        assertEquals(-2011, big.last.getErrorCode());

        StorageHarness.Progress missing = new StorageHarness.Progress();
        storage.uploadFile(List.of(new UploadFileTask(new File(app.getFilesDir(), "gone.bin").getPath(), ROOT + "/gone.bin",
                false, FileTransferTask.UpDownloadPolicy.OVERWRITE)), missing);
        waitFor(() -> missing.saw(FileTransferTask.STATE_TASK_REMOVE));
        assertFalse(names(call(l -> storage.getFileList(ROOT, null, null, l))).contains("gone.bin"));
    }

    @Test
    public void aDownloadWithAMalformedUrlFails() throws Exception {
        StorageHarness.Progress up = new StorageHarness.Progress();
        upload("bad.bin", 1000, up);
        waitFor(() -> up.saw(FileTransferTask.STATE_TASK_DONE));
        assertTrue(names(call(l -> storage.getFileList(ROOT, null, null, l))).contains("bad.bin"));
        ContentValues url = new ContentValues();
        url.put("download_url", "loopback/bad.bin");
        CloudProvider.INSTANCE.getHelpers().update("t_node", url, "node_name=?", new String[]{"bad.bin"});
        StorageHarness.Progress down = new StorageHarness.Progress();
        storage.downloadFile(List.of(new DownloadFileTask(ROOT + "/bad.bin", new File(app.getFilesDir(), "down/bad.bin").getPath(),
                false, FileTransferTask.UpDownloadPolicy.OVERWRITE)), down);
        waitFor(() -> down.saw(FileTransferTask.STATE_TASK_FAILED));
    }

    private static FileTransferTask find(List<FileTransferTask> tasks, String name) {
        for (FileTransferTask t : tasks) {
            if (t.getTarget().endsWith("/" + name)) {
                return t;
            }
        }
        throw new AssertionError(name + " not in " + tasks);
    }

    private static List<String> targets(List<FileTransferTask> tasks) {
        List<String> list = new java.util.ArrayList<>();
        for (FileTransferTask t : tasks) {
            list.add(t.getTarget());
        }
        return list;
    }
}
