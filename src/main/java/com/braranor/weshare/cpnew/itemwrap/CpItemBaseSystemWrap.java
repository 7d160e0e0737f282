/*
 * Wraps a CpItem of a system data type around a Composer built for either backup or restore, and
 * turns the composer's reporter callbacks into progress calls on the ProgCb given to backup() or
 * restore(). Both operations attach the proxy and the reporter, call reportFinished, then run
 * prepareOutputDir; they succeed only when it returns 8193. Restores of item type 20 create an
 * InterceptStoper and wait on it before the composer runs, then end it afterwards. Desktop
 * composers release their proxy once they finish.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.Context;
import android.os.Bundle;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.ComposerFactory;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.composer.launcher.DeskTopBackupComposer;
import com.braranor.backup.composer.launcher.DeskTopRestoreComposer;
import com.braranor.backup.composer.sms.SmsRestoreComposer;
import com.braranor.backup.data.InterceptStoper;
import com.braranor.backup.reporter.IProgressReporter;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.log.ASlog;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.activity.cp.service.DefaultSmsUtil;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.basedata.SelFileItem;

public class CpItemBaseSystemWrap extends CpItemWrap {
    private Composer composer;
    private ProgCb progCb;
    private IProgressReporter progressReporter;
    private boolean isBackupMode;  //判断是备份还是还原
    private int lastProgress;
    /**
     * Denominator for every progress call: set from getErrorCount() in notifyBegin in backup mode,
     * or from item.getTransferred() in restore().
     */
    private int totalProgress;

    public CpItemBaseSystemWrap(Context context, CpItem item, DataType dataType, String path,boolean isBackupMode) {
        super(item);

        progressReporter = new IProgressReporter() {
            @Override
            public void notifyBegin(Composer composer) {
                // Restore mode skips this, so the total set in restore() stays in place.
                if(isBackupMode)
                {
                    DataType type = composer.getDataType();
                    int total = composer.getErrorCount();
                    totalProgress = total;
                    logDebug("start " + type + " " + total);
                    if (progCb != null) {
                        progCb.onProgress(0, totalProgress);
                    }
                }

            }

            @Override
            public void notifyResult(int result) {

            }

            @Override
            public void notifyProgress(int type, int count) {
                logDebug("updateEndStatus  type =" + type + ",result = " + count);
                // 8193 is reported as a full bar, for example 40 of 40; any other count is passed
                // through as the current position against the total.
                if(count == 8193) {
                    if (progCb != null) {
                        progCb.onProgress(totalProgress, totalProgress);
                    }

                } else{
                    lastProgress = count;
                    if (progCb != null) {
                        progCb.onProgress(lastProgress, totalProgress);
                    }

                }
            }

            @Override
            public void notifySuccess(Composer composer) {
                composer.getDataType();
                int progress = composer.getProgress();
                if (progCb != null) {
                    progCb.onProgress(progress, totalProgress);
                }
            }

            @Override
            public void notifyFailed(Composer composer, String event) {
            }

            @Override
            public void notifyCompleted(Composer composer, Bundle result) {
                logDebug("completed " + composer.getDataType());
            }

            @Override
            public void notifyEnd() {
            }
        };
        this.isBackupMode = isBackupMode;
        if(isBackupMode)
        {
            // 从file types列表中获取Composer
            SelFileItem selFileItem = SelFileItem.findByType(dataType);
            // A composer already attached to the matching SelFileItem is reused instead of a new
            // one being created.
            if(selFileItem != null && selFileItem.composer != null)
            {
                composer = selFileItem.composer;
            }else{
                // Default path: the WeShare folder itself for item type 70, otherwise its
                // change_back sub-folder.
                if (path == null) {
                    path = ASlocalInfo.getWeShareDir();
                    if(item.getItemType() != 70)
                    {
                        path = ASlocalInfo.getWeShareDir() + "change_back";
                    }
                }
                composer = ComposerFactory.createBackupComposer(dataType, context, path, ASconstant.isSpecialUser());
            }
        } else {
            // restore() returns false if this leaves composer null.
            composer = ComposerFactory.createRestoreComposer(dataType, context, path);//创建对象
        }

        if( composer!= null){
            composer.isRemote();
        }
    }

    private InterceptStoper interceptStoper;

    /**
     * Destroys the stopper if one was made and disables the SMS components again; any exception is
     * only logged.
     */
    private void endSmsRestore() {
        try {
            if (interceptStoper != null)
                interceptStoper.destroy();
            DefaultSmsUtil.setSmsComponentsEnabled(composer.getContext(), false);

        }catch (Exception e)
        {
            ASlog.debugTagged("CpItemBaseSystemWrap","  endRestore mInterceptStoper exception");
        }
    }

    /**
     * Turns on bulk insert, creates an InterceptStoper and waits for it. A composer that is not an
     * SmsRestoreComposer throws on the cast; the exception is only logged and no stopper is
     * created.
     */
    private void startSmsRestore() {
        try {
            ((SmsRestoreComposer)composer).setBulkInsert(true);
            interceptStoper = new InterceptStoper(composer.getContext(), null);
            waitForInterception();
        }catch (Exception e )
        {
            ASlog.debugTagged("CpItemBaseSystemWrap","  startRestore mInterceptStoper exception");
        }
    }

    /**
     * Waits one second, then polls once a second until the stopper reports stopped or more than 10
     * s have passed since the start, so the wait lasts about 11 s at most; an interrupt ends it
     * early.
     */
    private void waitForInterception() {
        if(interceptStoper != null)
        {
            try {
                long startMills = System.currentTimeMillis();
                Thread.sleep(1000);
                do {
                    if (interceptStoper.isStopped()) {
                        break;
                    }
                    Thread.sleep(1000);
                    if ( System.currentTimeMillis() - startMills > 10000){
                        break;
                    }
                } while(true);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean backup(ProgCb cb, BackupProxy proxy) {
        progCb = cb;

        // The proxy and reporter must be set before prepareOutputDir runs, so that its progress
        // callbacks reach progCb.
        composer.setProxy(proxy);
        composer.setReporter(progressReporter);
        composer.reportFinished();
        //重点这里开始执行Composer核心代码
        int ret = composer.prepareOutputDir();
        composer.reportProgress(ret);
        if(composer instanceof DeskTopBackupComposer)
        {
            ((DeskTopBackupComposer)composer).releaseProxy();
        }

        // Type 70 records the output path with false as the second SubFile flag; every other type
        // uses true.
        if( item.getItemType() != 70){
            item.addSubFile(new SubFile(composer.getOutPath(),true, false));
        } else {
            item.addSubFile(new SubFile(composer.getOutPath(),false, false));
        }
        return ret == 8193;
    }

    @Override
    public boolean restore(ProgCb cb, BackupProxy proxy) {
        progCb = cb;
        if(composer == null){
            return false;
        }

        if(item.getItemType() == 20)
        {
            startSmsRestore();
        }
        composer.setProxy(proxy);
        composer.setReporter(progressReporter);
        composer.reportFinished();

        // In restore mode notifyBegin leaves totalProgress alone, so this transferred amount
        // serves as the total for the whole restore.
        totalProgress = (int)item.getTransferred();
        if( progCb != null)
        {
            progCb.onProgress(0,totalProgress);
        }

        int ret = composer.prepareOutputDir();//重点，核心部分
        composer.reportProgress(ret);
        if(composer instanceof DeskTopRestoreComposer)
        {
            ((DeskTopRestoreComposer)composer).releaseProxy();
        }
        // The SMS intercept ends only after the composer has run.
        if(item.getItemType() == 20)
        {
            endSmsRestore();
        }
        return ret == 8193;
    }

    private boolean flagged = false;
    private void logDebug(String msg) {
        ASlog.debugTagged("CpItemBaseSystemWrap", "drl " + msg);
    }
}
