/*
 * Backs up notes by handing the work to BackupClient for the package in pkgName, which is also
 * stored as the remark. isRemote reads the item value from the matching service record's backup
 * entries and sets label to a folder under tmpPath. prepareOutputDir starts the client backup.
 * Each reportProgress call first deletes the label folder, if it exists, and then passes the call
 * to the superclass.
 */
package com.braranor.backup.composer.notepad;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.databackup.newsolution.aidl.bean.BackupEntry;
import cn.dradaria.databackup.newsolution.engine.BackupClient;
import cn.dradaria.databackup.newsolution.engine.ServiceRecord;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.httpd.common.utils.ZipUtils;
import com.braranor.log.ASlog;

import java.io.File;
import java.util.List;

public class NotepadBackupProComposer extends Composer{

    private final static String TAG = "NotepadBackupProComposer";
    /**
     * This name selects the service record in isRemote and is stored as the remark in the
     * constructor.
     */
    private final static String pkgName = "cn.dradaria.notepad.preset";

    public NotepadBackupProComposer(Context ctx, String path){
        super(ctx);
        setBackupPath(path);
        dataType = DataType.NOTES;
        setRemark(pkgName);
    }

    @Override
    public void reportProgress(int bytes) {
        //clear tmp dir
        File tmpDir = new File(label);
        // label is the temporary folder set in isRemote. It is removed on every progress report in
        // which it exists, and the result is only logged.
        if(tmpDir.exists()){
            boolean ret = ZipUtils.deleteDirectory(tmpDir);
            ASlog.debugTagged(TAG, "tmpDir=\"" + label + "\" delete result=" + ret);
        }
        super.reportProgress(bytes);
    }

    //do backup
    @Override
    public int prepareOutputDir() {
        ASlog.debugTagged(TAG, "compose");
        // A zero count returns 8197 before cancellation is checked.
        if (errorCount == 0) return 8197;
        if(isCancelled()) return 8195;

        //call nubia service to backupData
        if(!BackupClient.getInstance().startBackup(this))
            return 8194;
        // 8193 means only that startBackup returned true.
        return 8193;
    }

    @Override
    public boolean isRemote() {
        ASlog.debugTagged(TAG, "init");

        //get bacup item count
        List<ServiceRecord> serviceRecords = BackupClient.getInstance().getServiceRecords();
        // entriesRead stays true when there are no records or none match. Only a RemoteException
        // makes it false.
        boolean entriesRead = true;
        if(serviceRecords!= null){
            for(ServiceRecord sr: serviceRecords){
                if(pkgName.equals(sr.getPackageName())){
                    try {
                        List<BackupEntry> backupEntries = sr.getController().getBackupEntries();
                        // errorCount ends up holding getType of the last entry, because each entry
                        // overwrites the one before. An empty list leaves errorCount unchanged.
                        for(BackupEntry bk : backupEntries){
                            errorCount = bk.getType();
                        }
                        ASlog.debugTagged(TAG, "totalNum=" + errorCount);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        ASlog.errorWithThrowable(TAG,"getBackupEntries",e);
                        entriesRead = false;
                    }
                }
            }
        }
        // label is set even when reading the entries failed.
        label = tmpPath + File.separator + getSubFolder();
        return entriesRead;
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    @Override
    public String getSubFolder() {
        return "Note";
    }
}
