package cn.dradaria.cloud.storage;

import static cn.dradaria.cloud.storage.StorageHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.DownloadFileTask;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NubiaPcsEngineTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StorageHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        StorageHarness.stop(app);
    }

    @Test
    public void attachmentGoesUpInPiecesAndComesBackWhole() throws Exception {
        CloudStorage storage = CloudStorageFactory.get(app, StorageEngineType.NUBIA_PCS);
        File source = new File(app.getFilesDir(), "attach/voice.amr");
        byte[] data = StorageTransferTest.randomFile(source, 9_000_000);
        StorageHarness.Progress up = new StorageHarness.Progress();
        storage.uploadFile(List.of(new UploadFileTask(source.getPath(), "/attachment/voice.amr", false,
                FileTransferTask.UpDownloadPolicy.OTHER)), up);
        waitFor(() -> up.saw(FileTransferTask.STATE_TASK_DONE) || up.saw(FileTransferTask.STATE_TASK_FAILED));
        assertTrue(up.toString(), up.saw(FileTransferTask.STATE_TASK_DONE));
        String cloudPath = up.last.getTarget();
        assertTrue(cloudPath, cloudPath.startsWith("/attachment/file/"));

        File copy = new File(app.getFilesDir(), "cache/voice.amr");
        StorageHarness.Progress down = new StorageHarness.Progress();
        storage.downloadFile(List.of(new DownloadFileTask(cloudPath, copy.getPath(), false,
                FileTransferTask.UpDownloadPolicy.OTHER)), down);
        waitFor(() -> down.saw(FileTransferTask.STATE_TASK_DONE) || down.saw(FileTransferTask.STATE_TASK_FAILED));
        assertTrue(down.toString(), down.saw(FileTransferTask.STATE_TASK_DONE));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
    }
}
