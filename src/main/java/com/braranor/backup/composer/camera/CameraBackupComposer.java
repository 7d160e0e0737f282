/*
 * Backs up the photos of one gallery bucket by copying them into outPath. isRemote must run first.
 * It takes only the first group from ASpicProvider's filtered directory list and keeps each image
 * whose path passes CommonUtil.isSafePath and is readable. errorCount gets the kept count and
 * startTime the total byte size. prepareOutputDir creates a .nomedia file in outPath, copies each
 * file through an IRootFile with Utils.copyFile as a fallback, and carries over each item's
 * modified time. It returns 8193 only when every kept item was copied.
 */
package com.braranor.backup.composer.camera;

import android.content.Context;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.sdk.provide.ASpicProvider;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraBackupComposer extends Composer {

    private ASpicProvider provider;
    private List<String> filePaths = new ArrayList<String>();
    private List<CPFileItem> fileItems = new ArrayList<CPFileItem>();
    /**
     * Holds the sum of File.length() in bytes over the kept items; each loadFileItems call resets
     * it.
     */
    private long totalSize = 0;

    public CameraBackupComposer(Context previous, String filePath) {
        super(previous);
        setBackupPath(filePath);
        this.dataType = DataType.CAMERA;
        this.logTag = "Camera";

        this.provider = ASpicProvider.getInstance();
    }

    @Override
    public String getSubFolder() {
        return "Camera";
    }

    private void loadFileItems() {
        this.fileItems.clear();
        this.totalSize = 0;
        provider = ASpicProvider.getInstance();
        List<ASpicProvider.ASpicGroupInfo> listGroups = this.provider.getImageDirListFiltered(false, true, false);
        // With no groups there are no items, and every group after the first is ignored.
        if (listGroups.size() == 0) {
            return;
        }

        ASpicProvider.ASpicGroupInfo info = listGroups.get(0);
        List<ASpicProvider.ASpicInfo> listPics = this.provider.getBucketImages(info.bucketId);
        if (listPics == null) {
            return;
        }

        for (ASpicProvider.ASpicInfo spic : listPics) {
            // Items that fail isSafePath or cannot be read are skipped, so they count toward
            // neither errorCount nor totalSize.
            if (!CommonUtil.isSafePath(spic.path)) {
                continue;
            }
            File file = new File(spic.path);
            if (!file.canRead()) {
                continue;
            }

            CPFileItem item = CPFileItem.fromAsPicInfo(spic);
            fileItems.add(item);
            totalSize += file.length();
        }
    }

    private void logModifiedTime(String fileName, long time, String modifiedName) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = dateFormat.format(date);
        ASlog.debugTagged("CameraBackupComposer", modifiedName + "->name = " + fileName + " ,time = " + dateTime);
    }

    @Override
    public int prepareOutputDir() {
        // errorCount is the item count from isRemote, so an empty bucket returns 8197 before
        // anything is written.
        if (errorCount == 0) {
            return 8197;
        }

        // outPath is joined directly to file names, so it must end with a separator. If the
        // .nomedia file cannot be created, the method aborts with 8194.
        boolean created = RootFileWrapper.createRootFile(this.context, new File(this.outPath + ".nomedia")).createFile();
        if (!created) {
            return 8194;
        }

        // filePaths is rebuilt in step with fileItems, so index i refers to the same item in both
        // lists, including its modifiedTime.
        this.filePaths.clear();
        for (int i = 0; i < this.fileItems.size(); i++) {
            this.filePaths.add(fileItems.get(i).path);
        }

        int size = 0;
        int status = 8194;

        IRootFile rootFile = RootFileWrapper.createRootFile(ApplicationHelper.getContext());

        for (int i = 0; i < this.filePaths.size(); i++) {
            final String filePath = this.filePaths.get(i);
            // A cancel breaks the loop and leaves size below the item count, so the result stays
            // 8194.
            if (this.cancelled) {
                break;
            }

            // Paths containing ".nomedia" and sources that no longer exist are skipped without
            // being counted, which also keeps the result at 8194.
            if (!filePath.contains(".nomedia")) {
                File des = new File(this.outPath + new File(filePath).getName());
                File src = new File(filePath);
                if (src.exists()) {
                    try {
                        // If the IRootFile copy reports failure, Utils.copyFile is tried once. If
                        // that also fails, the method returns 8194 at once and leaves any files
                        // already copied in place.
                        if (rootFile.copyFile(src, des)) {
                            incrementProgress();
                            long modified = this.fileItems.get(i).modifiedTime;
                            logModifiedTime(des.getName(), modified, "dst_modified");
                            // The copy takes the item's recorded modified time, not the time of
                            // the copy.
                            des.setLastModified(modified);
                        } else {
                            //尝试再copy一次试试
                            if (Utils.copyFile(src.getPath(), des.getPath())) {
                                incrementProgress();
                                long modified = this.fileItems.get(i).modifiedTime;
                                logModifiedTime(des.getName(), modified, "dst_modified");
                                des.setLastModified(modified);
                            } else {
                                return 8194;
                            }
                        }

                        size++;
                    } catch (Exception e) {
                        // An exception stops the loop with status 8194.
                        ASlog.errorTagged("CameraBackupComposer", "backup pic fail " + this.filePaths.get(i));
                        status = 8194;
                        break;
                    }
                }
            }
        }


        // 照片要全部复制过去，否则返回失败
        if (size == this.fileItems.size()) {
            status = 8193;
        }
        return status;
    }

    @Override
    public boolean isRemote() {
        this.errorCount = 0;
        this.loadFileItems();
        if (this.fileItems != null) {
            this.errorCount = this.fileItems.size();
        }
        startTime = totalSize;

        return true;
    }
}
