/*
 * Picks an unused target name for a transfer task. It gathers the names already present in the
 * target's folder, from the cloud file database for uploads or from the local directory for
 * downloads. It then numbers the target through FileUtil.autoRenamePath until the name is free,
 * and stores the result on the task.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.ContentResolver;

import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.provider.CloudFile;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.storage.provider.StorageDBManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

class TargetRenamer {

    private static void ensureUniqueTarget(ContentResolver contentResolver, StorageEngineType sourceEngine,
            FileTransferTask task) {
        Set<String> targetNames = new HashSet<>();
        if (task.isUpload()) {
            // Sibling names are read only when the upload target already has a database row; that
            // row's parent is then listed. Otherwise the set stays empty and the target is kept
            // unchanged.
            CloudFile cloudFile = StorageDBManager.queryCloudFile(contentResolver, sourceEngine, task.getTarget());
            if (cloudFile != null) {
                for (FileInfo file : StorageDBManager.listChildren(contentResolver, sourceEngine, cloudFile.parent,
                        null, null)) {
                    targetNames.add(FileUtil.getName(file.path));
                }
            }
        } else {
            File localFile = new File(task.getTarget());
            // The directory is scanned only when the local target already exists, so a free name
            // never triggers a listing.
            if (localFile.exists()) {
                File[] existedLocalFiles = localFile.getParentFile().listFiles();
                for (File file : existedLocalFiles) {
                    targetNames.add(file.getName());
                }
            }
        }

        int i = 1;
        String newTarget = task.getTarget();
        while (targetNames.contains(FileUtil.getName(newTarget))) {
            // Each attempt is built from the original target with the next counter value (1, 2 and
            // so on), not from the previous attempt.
            newTarget = FileUtil.autoRenamePath(task.getTarget(), i++);
        }

        task.renameTarget(newTarget);
    }

    public static void renameTarget(ContentResolver contentResolver, StorageEngineType sourceEngine,
            FileTransferTask task) {
        TargetRenamer.ensureUniqueTarget(contentResolver, sourceEngine, task);
    }

}
