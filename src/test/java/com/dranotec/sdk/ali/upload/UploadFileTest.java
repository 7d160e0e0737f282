package com.dranotec.sdk.ali.upload;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.talletia.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
    @Test
    public void aRangeNamedByAFileUriGoesUpAndReturnsItsETag() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload.bin");
        Files.write(source.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        String[] received = new String[1];
        StubServer.start().route("/oss/upload.bin", r -> {
            received[0] = new String(r.body, StandardCharsets.UTF_8);
            StubServer.Reply reply = StubServer.Reply.bytes(200, "text/plain", new byte[0]);
            reply.headers.put("ETag", "\"e1\"");
            return reply;
        });

        String etag = new UploadFile().doUpload(StubServer.start().address() + "/oss/upload.bin", 2, 5,
                Uri.fromFile(source).toString());

        assertEquals("\"e1\"", etag);
        assertEquals("23456", received[0]);
    }
}
