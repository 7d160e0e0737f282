package cn.dradaria.cloud.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.attachment.AttachmentDataUtil;
import cn.dradaria.cloud.sync.attachment.AttachmentItem;
import cn.dradaria.cloud.sync.common.snapshot.Snapshot;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The snapshot and attachment providers, with their schemas read from the assets. */
@RunWith(RobolectricTestRunner.class)
public class SyncProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void snapshotRowsAreKeptApartBySyncType() {
        ContentValues values = new ContentValues();
        values.put(Snapshot.RAW_DATA_ID, 7);
        values.put(Snapshot.SERVER_ID, 1001);
        values.put(Snapshot.TOKEN, "digest");
        Uri row = resolver.insert(Snapshot.getUri(SyncType.NOTEPAD), values);

        assertEquals(1, count(Snapshot.getUri(SyncType.NOTEPAD)));
        assertEquals(0, count(Snapshot.getUri(SyncType.CONTACTS)));
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(SyncType.NOTEPAD.intValue(), cursor.getInt(cursor.getColumnIndex(Snapshot.SYNC_TYPE)));
            assertEquals(1001, cursor.getLong(cursor.getColumnIndex(Snapshot.SERVER_ID)));
        }
        // another type's uri does not reach the row
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(Snapshot.getUri(SyncType.CONTACTS), ContentUris.parseId(row)), null, null));
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Snapshot.getUri(SyncType.NOTEPAD), ContentUris.parseId(row)), null, null));
        assertEquals(0, count(Snapshot.getUri(SyncType.NOTEPAD)));
    }

    @Test
    public void aRecordUriKeepsToItsRowUnderAnOrSelection() {
        ContentValues values = new ContentValues();
        values.put(Snapshot.RAW_DATA_ID, 7);
        Uri row = resolver.insert(Snapshot.getUri(SyncType.NOTEPAD), values);
        values.put(Snapshot.RAW_DATA_ID, 8);
        resolver.insert(Snapshot.getUri(SyncType.NOTEPAD), values);

        try (Cursor cursor = resolver.query(row, null, Snapshot.RAW_DATA_ID + "=7 OR " + Snapshot.RAW_DATA_ID + "=8", null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void aSelectionWithOrStaysWithinTheSyncType() {
        ContentValues values = new ContentValues();
        values.put(Snapshot.SERVER_ID, 1001);
        resolver.insert(Snapshot.getUri(SyncType.NOTEPAD), values);

        try (Cursor cursor = resolver.query(Snapshot.getUri(SyncType.CONTACTS), null,
                Snapshot.SERVER_ID + "=1002 OR " + Snapshot.SERVER_ID + "=1001", null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void attachmentRecordsAreQueuedForUploadAndWipedAll() {
        int type = SyncType.NOTEPAD.intValue();
        AttachmentItem item = new AttachmentItem("image", "/sdcard/a.jpg", "/cache/a.jpg", 12, "md5a", 1000, type, 0);
        AttachmentDataUtil.insertItem(resolver, 3, 0, item, true, false, false, false);
        AttachmentDataUtil.insertItem(resolver, 4, 0, new AttachmentItem("image", "/sdcard/b.jpg", "/cache/b.jpg",
                20, "md5b", 1000, SyncType.CONTACTS.intValue(), 0), true, false, false, false);

        List<AttachmentItem> uploads = AttachmentDataUtil.queryUploadItems(resolver, type);
        assertEquals(1, uploads.size());
        assertEquals("/sdcard/a.jpg", uploads.get(0).getLocalPath());
        assertEquals("/cache/a.jpg", uploads.get(0).getCachePath());
        assertEquals(0, AttachmentDataUtil.queryDownloadItems(resolver, type).size());

        AttachmentDataUtil.updateServerIdByLocalId(resolver, 3, 1001, type);
        assertEquals(1, AttachmentDataUtil.queryKeysByServerId(resolver, 1001, type).size());

        AttachmentDataUtil.deleteAll(RuntimeEnvironment.getApplication());
        assertEquals(0, AttachmentDataUtil.queryUploadItems(resolver, type).size());
        assertEquals(0, AttachmentDataUtil.queryUploadItems(resolver, SyncType.CONTACTS.intValue()).size());
    }
}
