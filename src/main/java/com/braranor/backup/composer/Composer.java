package com.braranor.backup.composer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.reporter.IProgressReporter;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;
import com.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public abstract class Composer {
    protected IProgressReporter progressReporter;

    protected Context context;

    private Uri uri;

    private String[] keys;

    private String[] columnNames;

    protected String outPath;

    protected int progress;

    public String label;

    protected boolean cancelled = false;

    protected boolean remainPath = false;

    protected Object extra;

    protected long startTime;

    /**
     * Computed once when the class loads.
     */
    public static final String tmpPath = PathInfo.getRootPath() + "tmp";
    public static final String tmpImportPath = ASlocalInfo.getCloudDataPath() + "tmpImportItemData";

    private String[] excludedKeys;

    protected int doneCount;

    protected int errorCount;

    protected String logTag;

    protected DataType dataType;

    List<Item> items = new ArrayList<Item>();

    public String remark = "";
    private boolean finished = false;

    protected boolean paused;

    protected boolean needCompress;

    protected boolean oneKeyMode;

    public Composer(final Context context) {
        this.context = context;
    }

    /**
     * Drops backup items whose getItemKey matches a row already in the provider. Needs uri and
     * columnNames to be set. If the query fails, every item is kept.
     */
    private void filterDuplicateItems() {
        // read out current datas
        Set<String> existItems = new HashSet<>();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    Item item = new Item();
                    for (String k : columnNames) {
                        item.putValue(k, Utils.getCursorString(cursor, k));
                    }
                    existItems.add(getItemKey(item));
                }
            }
        } catch (SQLiteException ex) {
            ex.fillInStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        items = removeMatchingItems(existItems, items);
    }

    /**
     * Example: "/a/b.txt" gives "/a" and "/b" gives "". With no separator, substring(0, -1) throws
     * and null is returned.
     */
    public static String getParentPath(final String filePath) {
        int endIndex = filePath.lastIndexOf(File.separator);
        String ParentPath;
        try {
            ParentPath = filePath.substring(0, endIndex);
        } catch (Exception e) {
            e.printStackTrace();
            ParentPath = null;
        }
        return ParentPath;
    }

    /**
     * Changes sourceItems in place and clears theItems. Removed duplicates are still counted as
     * progress, so the total progress still covers every item.
     */
    protected List<Item> removeMatchingItems(final Set<String> theItems,
            final List<Item> sourceItems) {
        List<Item> itemsToRemove = new ArrayList<Item>();

        for (Item item : sourceItems) {
            if (theItems.contains(getItemKey(item))) {
                itemsToRemove.add(item);
            }
        }

        // if dup items, we still finish the progress
        addProgress(itemsToRemove.size());

        for (Item item : itemsToRemove) {
            sourceItems.remove(item);
        }
        theItems.clear();
        return sourceItems;
    }

    /**
     * Moves originPath to inputname's file name within the same directory. Returns null for an
     * unsafe path, originPath if both rename attempts fail, otherwise newPath. mtime is set only
     * on success.
     */
    public String renameInFolder(final String originPath, final String inputname, final long mtime) {
        File inputFile = new File(inputname);
        String inputtmpname = inputFile.getName();
        String ParentPath = Composer.getParentPath(originPath);
        String newPath = ParentPath + File.separator + inputtmpname;
        if (!CommonUtil.isSafePath(originPath) || !CommonUtil.isSafePath(newPath)) {
            return null;
        }
        final File originFile = new File(originPath);
        final File newFile = new File(newPath);

        final IRootFile originRootFile = RootFileWrapper.createRootFile(ApplicationHelper.getContext(),
                originFile);

        boolean result = originRootFile.moveTo(newFile);
        ASlog.debugTagged(getClass().getSimpleName(), "\"" + originPath + "\" 6939 rename to \"" + newPath + "\" result = "
                + result);
        if ((false == result)) {
            // if modify file property method failed, we will try another
            // rename method, but, if this time move failed, we will return the
            // original file path directly , not the target path
            result = originFile.renameTo(newFile);
            ASlog.debugTagged(getClass().getSimpleName(), "\"" + originPath + "\" rename to \"" + newPath + "\" result = "
                    + result);
            // also modify file lastmodifiedtime
            if (result) {
                newFile.setLastModified(mtime);
                return newPath;
            } else {
                return originPath;
            }
        }
        // also modify file lastmodifiedtime
        newFile.setLastModified(mtime);
        return newPath;
    }

    /**
     * Unlike the other report methods, progress is not reported once cancelled.
     */
    public void reportProgress(int finished) {
        if (progressReporter != null && !cancelled) {
            progressReporter.notifyProgress(getDataType().ordinal(), finished);
        }
    }

    public void reportFinished() {
        if (progressReporter != null) {
            progressReporter.notifyBegin(this);
        }
    }

    public void reportError(String errorMessage) {
        if (progressReporter != null) {
            progressReporter.notifyFailed(this, errorMessage);
        }
    }

    /**
     * Clears items even if parsing later fails. Returns true only when the document is read to its
     * end. Child tags are recorded only inside an item and only when listed in keys. The last
     * action text seen is attached to every item that closes after it.
     */
    public boolean loadItemsFromXml(final String path) {
        items.clear();

        XmlPullParser xmlPullParser = Xml.newPullParser();

        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            xmlPullParser.setInput(in, "utf-8");
            int event = xmlPullParser.getEventType();
            Item item = null;
            String actionName = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();
                    if ("action".equals(nodeName)) {
                        actionName = xmlPullParser.nextText();
                    } else if ("item".equals(nodeName)) {
                        item = new Item();
                    } else if (DataType.CALLHISTORY.equals(getDataType()) && "subscription".equals(nodeName)) {
                        if (item != null) {
                            item.putValue("subscription_id", xmlPullParser.nextText());
                        }
                    } else {
                        if (Utils.arrayContains(nodeName, keys)) {
                            if (item != null) {
                                item.putValue(nodeName, xmlPullParser.nextText());
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String nodeName2 = xmlPullParser.getName();
                    if ("item".equals(nodeName2)) {
                        if (item != null) {
                            item.setActionName(actionName);
                            items.add(item);
                            item = null;
                        }
                    }
                default:
                    break;
                }
                event = xmlPullParser.next();
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns 8197 for no items, 8194 on error, 8195 on cancel, and 8193 both on success and when
     * every item was a duplicate. keys and columnNames must be parallel arrays: keys[i] is read
     * from the item and written under columnNames[i].
     */
    public int restoreItems() {
        if (items == null || items.size() == 0) {
            return 8197;
        }

        Cursor callLogCursor = null;
        try {
            // For call history the cursor is only used to probe which subscription column the
            // provider has. Without it nothing is restored.
            if (DataType.CALLHISTORY.equals(getDataType())) {
                callLogCursor = context.getContentResolver()
                        .query(uri, columnNames, null, null, null);
                if (callLogCursor == null) {
                    ASlog.errorTagged(getClass().getSimpleName(), "callLogCursor is null");
                    return 8194;
                }
            }
            ASlog.debugTagged(getClass().getSimpleName(), "restoreItems size=" + items.size());
            filterDuplicateItems();
            ASlog.debugTagged(getClass().getSimpleName(), "after filter restoreItems size=" + items.size());
            if (items.size() == 0) {
                ASlog.debugTagged(getClass().getSimpleName(), "no data need to restore");
                return 8193;
            }

            // Insert items into ContentProvider with bulk
            long lastAddTS = 0;
            // Batching example: 19 items gives maxCount 8, bundleCount 2, remain 3. Items 0..15 go
            // in two bulkInserts of 8 (at i 7 and 15), and items 16..18 go in one final insert.
            // With fewer than 8 items, maxCount equals the item count, so remain is 0 and there is
            // a single batch.
            int maxCount = 8;
            int index = 0;
            if (maxCount > items.size()) {
                maxCount = items.size();
            }

            ContentValues[] toAdd = new ContentValues[maxCount];
            int bundleCount = items.size() / maxCount;
            int remain = items.size() - bundleCount * maxCount;
            ContentValues[] firstLoop = new ContentValues[remain];

            for (int i = 0; i < items.size(); i++) {
                Item it = items.get(i);
                ContentValues cv = new ContentValues();

                int columnIndex = 0;
                for (String columnName : keys) {
                    if (columnName == null || columnName.length() <= 0
                            || Utils.arrayContains(columnName, excludedKeys)) {
                        // Skipped keys still advance columnIndex so it stays aligned with
                        // columnNames.
                        columnIndex++;
                        continue;
                    }
                    final String value = it.getValue(columnName);
                    if ((value != null) && (value.length() > 0)) {
                        if (DataType.CALLHISTORY.equals(getDataType()) && columnName.equals("subscription_id")) {
                            if (callLogCursor.getColumnIndex("subscription_id") != -1) {
                                cv.put(columnNames[columnIndex], value);
                            } else if (callLogCursor.getColumnIndex("subscription") != -1) {
                                cv.put("subscription", value);
                            }
                        } else {
                            cv.put(columnNames[columnIndex], value);
                        }
                    }
                    columnIndex++;
                }

                if (i < (items.size() - remain)) {
                    toAdd[index++] = cv;
                    if ((i + 1) % maxCount == 0) {
                        final int count = context.getContentResolver().bulkInsert(uri, toAdd);
                        addProgress(count);
                        if ((lastAddTS == 0)
                                || (Math.abs(System.currentTimeMillis() - lastAddTS) >= 500)
                                || (i == columnNames.length)) {
                            lastAddTS = System.currentTimeMillis();
                        }
                        // The same toAdd array is refilled for every batch. index resets here, so
                        // the leftover items start firstLoop at 0.
                        index = 0;
                    }
                } else {
                    firstLoop[index++] = cv;
                }
                if (isCancelled()) {
                    ASlog.debugTagged(getClass().getSimpleName(), "compose cancled");
                    return 8195;
                }
            }
            if (remain > 0) {
                final int count = context.getContentResolver().bulkInsert(uri, firstLoop);
                addProgress(count);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            return 8194;
        } finally {
            if (callLogCursor != null) {
                callLogCursor.close();
            }
        }
        items.clear();

        return 8193;
    }

    protected String getItemKey(Item item) {
        return item.toString();
    }

    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setProgress(int p) {
        this.progress = p;
        if (progressReporter != null) {
            progressReporter.notifySuccess(this);
        }
    }

    public void setOutPath(final String path) {
        if (path == null) {
            return;
        }
        if (path.endsWith(File.separator)) {
            outPath = path + getSubFolder() + File.separator;
        } else {
            outPath = path + File.separator + getSubFolder() + File.separator;
        }
    }

    public void setBackupPath(final String path) {
        if (path == null) {
            return;
        }
        if (path.endsWith(File.separator)) {
            outPath = path + getSubFolder() + File.separator;
        } else {
            outPath = path + File.separator + getSubFolder() + File.separator;
        }
    }

    /**
     * The result of creating the directory is not checked. outPath is set even if creation fails.
     */
    public void setOutPathAndCreate(final String path) {
        if (path == null) {
            return;
        }
        if (path.endsWith(File.separator) == true) {
            outPath = path + getSubFolder() + File.separator;
        } else {
            outPath = path + File.separator + getSubFolder() + File.separator;
        }
        ASlog.debugTagged(getLogTag(), "setOutPathAndMkDir path=" + outPath + " start");
        if (CommonFunctions.isPathTwoWritable()) {
            final File dir = new File(outPath);
            RootFileWrapper.createRootFile(getContext(), dir).mkdirs();
        } else {
            CommonFunctions.ensureDirectory(outPath);
        }
        ASlog.debugTagged(getLogTag(), "setOutPathAndMkDir path=" + outPath + " end");
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public void setRemainPathEnabled(boolean b) {
        remainPath = b;
        ASlog.debugTagged("Composer", "setRemainPath:" + b);
    }

    public Context getContext() {
        return context;
    }

    public abstract boolean isRemote();

    public int getProgress() {
        return progress;
    }

    /** Asked for the launcher's one-key cloud backup and restore. */
    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public void setOneKeyMode(boolean oneKeyMode) {
        this.oneKeyMode = oneKeyMode;
    }

    public void markFinished() {
        this.finished  = true;
    }

    public String getLabel() {
        return label;
    }

    public abstract String getSubFolder();

    public abstract int prepareOutputDir();

    public void clearData() {
        ASlog.debugTagged(getLogTag(), "clearData delete dir:\"" + outPath + "\" started");
        // now remove all content in the output directory
        FileHelper fh = new FileHelper();
        fh.deleteDir(outPath);
        ASlog.debugTagged(getLogTag(), "clearData delete dir:\"" + outPath + "\" finished");
    }

    public void setProxy(BackupProxy proxy) {
        // Dummy
    }

    public void setReporter(IProgressReporter reporter) {
        progressReporter = reporter;
    }

    public void setColumnNames(String[] names) {
        columnNames = names;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    /**
     * Example: "/sdcard/backup/x.vcf" gives "backup". With fewer than two slashes the result is
     * "".
     */
    public String getParentFolderName(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int index = filePath.lastIndexOf("/");
        if (index >= 0 && index <= filePath.length()) {
            String parentPath = filePath.substring(0, index);
            String parentName = "";
            index = parentPath.lastIndexOf("/");
            if (index >= 0 && index <= parentPath.length()) {
                parentName = parentPath.substring(index + 1, parentPath.length());
            }
            return parentName;
        }
        return "";
    }

    public String getLogTag() {
        return logTag;
    }

    public void setExcludedKeys(final String[] excludedKeys) {
        this.excludedKeys = excludedKeys;
    }

    public boolean isFinished() {
        return finished;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String r) {
        remark = r;
    }

    public String getOutPath() {
        return outPath;
    }

    /**
     * Returns srcFile's path if free, else adds _1, _2 … before the extension: "a.jpg" becomes
     * "a_1.jpg". A name without a dot gets no extension. Returns null for an unsafe path.
     */
    public String getUniqueFile(File srcFile) {
        String srcPath = srcFile.getPath();
        int count = 0;

        if (!CommonUtil.isSafePath(srcPath)) {
            return null;
        }
        String dirPath = getParentPath(srcPath);

        String name = srcFile.getName();
        String baseName = name;
        String extension = "";
        if (name.lastIndexOf(".") > -1) { // the file may have no suffix
            extension = name.substring(name.lastIndexOf("."));
            baseName = name.substring(0, name.lastIndexOf("."));
        }
        String dstPath;
        do {
            if (count > 0) {
                name = baseName + "_" + count + extension;
            }
            File dstFile = new File(dirPath, name);
            dstPath = dstFile.getPath();
            count++;
        } while (new File(dstPath).exists());
        return dstPath;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void incrementDoneCount() {
        doneCount++;
    }

    public synchronized void incrementProgress() {
        progress++;
        if (progressReporter != null) {
            progressReporter.notifySuccess(this);
        }
    }

    public void addProgress(final int count) {
        progress += count;
        if (progressReporter != null) {
            progressReporter.notifySuccess(this);
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void reportBundle(final Bundle data) {
        progress += 1;
        if (progressReporter != null) {
            progressReporter.notifyCompleted(this, data);
        }
    }

}
