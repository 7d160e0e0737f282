package com.talletia.cloud.backup.presenter.dataCollector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.ASvideoProvider;
import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.CloudTestEnv;
import com.talletia.cloud.FakeMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {
    /** The media store: one song and one video, each query held until the test opens the gate. */
    public static class Media extends FakeMediaProvider {
        static File song;
        static File video;
        static CountDownLatch gate = new CountDownLatch(0);
        static final AtomicInteger queries = new AtomicInteger();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries.incrementAndGet();
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (uri.getPath().contains("video")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "duration",
                        "date_added", "_size", "mime_type"});
                cursor.addRow(new Object[]{2, video.getAbsolutePath(), video.getName(), 1000, 1700000000L, video.length(),
                        "video/mp4"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "artist", "_size"});
            cursor.addRow(new Object[]{1, song.getAbsolutePath(), song.getName(), "artist", song.length()});
            return cursor;
        }
    }

    private static File file(String path) throws Exception {
        File file = new File(ASlocalInfo.getExternalPath(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /** An audio collector started on the song at path, its run waiting on the media store. */
    private static AudioDataCollector audioCollectorWaitingOn(String path, CollectCallback callback) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHelper.init(app);
        Media.song = file(path);
        Media.gate = new CountDownLatch(1);
        Media.queries.set(0);
        Robolectric.setupContentProvider(Media.class, "media");
        AudioDataCollector collector = new AudioDataCollector(app, callback);
        collector.restartCollect();
        CloudTestEnv.await(() -> Media.queries.get() == 1);
        return collector;
    }

    @Test
    public void startingAgainWhileAudioIsStillCollectedRunsOneCollection() throws Exception {
        AtomicInteger finishes = new AtomicInteger();
        AudioDataCollector collector = audioCollectorWaitingOn("Music/song.mp3",
                (type, count, size, finishAll, needSpace) -> finishes.incrementAndGet());
        collector.restartCollect(); // "start all" again while the first run waits on the media store
        Thread.sleep(200);
        Media.gate.countDown();
        CloudTestEnv.await(() -> finishes.get() > 0);
        for (int i = 0; i < 15; i++) { // a second run, if any, ends meanwhile
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, Media.queries.get());
        assertEquals(1, finishes.get());
        assertEquals(1, collector.getItems().size());
    }

    @Test
    public void aCollectedVideoCarriesItsMimeType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHelper.init(app);
        ASvideoProvider.releaseInstance();
        Media.video = file("Movies/clip.mp4");
        Media.gate = new CountDownLatch(0);
        Robolectric.setupContentProvider(Media.class, "media");
        AtomicInteger finishes = new AtomicInteger();
        VideoDataCollector collector = new VideoDataCollector(app,
                (type, count, size, finishAll, needSpace) -> finishes.incrementAndGet());

        collector.restartCollect();
        CloudTestEnv.await(() -> finishes.get() > 0);

        assertEquals(1, collector.getItems().size());
        assertEquals("video/mp4", collector.getItems().get(0).mimeType);
    }

    @Test
    public void audioFoundAfterTheCollectionWasCancelledIsNotListed() throws Exception {
        AudioDataCollector collector = audioCollectorWaitingOn("Music/late.mp3", (type, count, size, finishAll, needSpace) -> { });
        collector.cancelCollect(); // cancelled while the media store is still being read
        Media.gate.countDown();
        Thread.sleep(300);

        assertEquals(0, collector.getItems().size());
    }
}
