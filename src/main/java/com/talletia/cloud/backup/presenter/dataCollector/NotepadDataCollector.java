/*
 * Measures the notes backup as a single item. A SelFileItem for DataType.NOTES is built under the
 * cloud cache path and its composer output directory is prepared. The sizes of the .zip files in
 * that path plus "Note" are then summed. A positive sum puts exactly one CPFileItem into items,
 * which is why getItemSize and getSelFileItem read only index 0. needSpace becomes that sum minus
 * the sizes of server entries whose relative path contains "Note".
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.os.AsyncTask;

import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;
import com.braranor.weshare.activity.select.CPFileItem;
import com.braranor.weshare.cpnew.basedata.SelFileItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.io.File;
import java.util.ArrayList;

public class NotepadDataCollector extends BaseDataCollector {
    public NotepadDataCollector(Context context, CollectCallback collectCallback) {
        super(context, collectCallback);
    }

    private void collectNotes() {
        String sFolder = CloudBackupUtils.getCloudCachePath(context);
        // 收集记事
        SelFileItem item = new SelFileItem(context,
                DataType.NOTES, null, sFolder, true);
        // Clearing first keeps at most one entry, and the index-0 reads further down rely on that.
        items.clear();
        CPFileItem mItem = new CPFileItem();
        mItem.name = item.title;
        mItem.itemCount = item.iconRes;
        // extra carries the SelFileItem so that getSelFileItem can hand it back after collection.
        mItem.extra = item;
        mItem.fileType = 1;
        item.composer.isRemote();
        item.composer.prepareOutputDir();

        // Example: zips of 1,200 and 800 bytes in the Note folder give 2,000; files there without
        // a .zip ending are not counted.
        long cloudSize = calcZipSize(item, sFolder);
        mItem.size = cloudSize;
        if (cloudSize > 0) {
            items.add(mItem);
        }
        // This is an assignment, not an addition, so any earlier value is replaced. Example: 2,000
        // local bytes against 1,500 bytes of matching server entries gives 500, and the result
        // goes negative when the server holds more.
        needSpace = cloudSize - this.getBackedUpSize("Note");
    }


    @Override
    public void startCollect() {
        collectTask = new NotepadCollectTask();
        collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected class NotepadCollectTask extends BaseCollectTask {
        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... params) {
            super.doInBackground(params);
            collectNotes();
            return items;
        }

    }

    public long getItemSize(String sName) {
        CPFileItem item = items.get(0);
        if (sName.equals(item.name)) {
            return item.size;
        }
        return 0;
    }

    public SelFileItem getSelFileItem() {
        SelFileItem selFileItem = null;
        // Returns null both when collection never filled the list and when it found no zip data.
        if (items == null || items.size() == 0) {
            return selFileItem;
        }
        CPFileItem item = items.get(0);
        // The instanceof test returns the SelFileItem only when extra actually holds one.
        if (item.size > 0 && item.extra instanceof SelFileItem) {
            selFileItem = (SelFileItem) item.extra;
            ASlog.debugTagged("NotepadDataCollector", "getSelFileItem:" + selFileItem.dataType);
        }
        return selFileItem;
    }

    public long calcZipSize(SelFileItem item, String path) {
        // The path is joined by plain concatenation, so the cache path needs a trailing separator
        // to point inside it: "/cache/" gives "/cache/Note".
        File zipFolder = new File(path + "Note");
        File[] listFiles = zipFolder.listFiles();
        // listFiles returns null for a missing folder or a non-directory, and that case counts as
        // size 0.
        if (listFiles == null) return 0;
        long size = 0;
        for (File file : listFiles) {
            // The suffix check is case-sensitive, so files ending in ".ZIP" are not counted.
            if (file.getAbsolutePath().endsWith(".zip")) {
                size += file.length();
            }
        }
        return size;
    }

    protected long getBackedUpSize(String sContain) {
        if (serverItems == null || serverItems.size() == 0) {
            return 0;
        }
        long size = 0;
        for (CloudBackupHistoryItem item : serverItems) {
            // A server entry counts when "Note" appears anywhere in its relative path, and entries
            // with a null path are ignored.
            if (item.getRelativePath() != null && item.getRelativePath().contains(sContain)) {
                size += item.getSize();
            }
        }
        return size;
    }

    @Override
    public String getType() {
        return "notes";
    }
}
