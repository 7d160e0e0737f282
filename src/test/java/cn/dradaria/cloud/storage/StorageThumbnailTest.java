package cn.dradaria.cloud.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StorageThumbnailTest extends StorageHarness {
    @Test
    public void thumbnailOfAnUploadedPictureIsAScaledDownBitmap() throws Exception {
        File picture = new File(app.getFilesDir(), "camera/sunset.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", picture);
        StorageHarness.Progress up = new StorageHarness.Progress();
        storage.uploadFile(List.of(new UploadFileTask(picture.getPath(), ROOT + "/sunset.png", false,
                FileTransferTask.UpDownloadPolicy.OVERWRITE)), up);
        waitFor(() -> up.saw(FileTransferTask.STATE_TASK_DONE));
        StorageHarness.<ListInfoRes>call(l -> storage.getFileList(ROOT, null, null, l));

        ThumbnailRes res = call(l -> storage.thumbnail(ROOT + "/sunset.png", 0, 256, 256, l));

        assertNotNull(res.bitmap);
        assertEquals(256, res.bitmap.getWidth());
        assertTrue(res.bitmap.getHeight() < 200);
    }
}
