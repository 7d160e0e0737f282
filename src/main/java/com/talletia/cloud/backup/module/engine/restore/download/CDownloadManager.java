/*
 * Restores backed-up files from OSS, and reinstalls app items that have no stored object path
 * through a bound app-store service. transferFile picks the route for each sub-file. Files are
 * fetched with the OSS SDK, either as a plain GetObject or, for large files when breakpoint resume
 * is supported, as a resumable download. Both completion callbacks locate the local file, mark the
 * current item and post message 1 to messageHandler. Store restores are kept in appsRestoreInStore
 * with the last status polled for each item. onTransferTimeout polls those statuses and queues
 * message 5 again every 2 seconds, while StartInstallReceiver reacts to broadcasts from the store.
 * cancel and destroy cancel the store downloads, unbind the service and unregister the receiver.
 */
package com.talletia.cloud.backup.module.engine.restore.download;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.ResumableDownloadRequest;
import com.alibaba.sdk.android.oss.model.ResumableDownloadResult;
import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.composer.DataType;
import com.braranor.base.Helper;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.CpBaseItem;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.utils.OssClientException;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.engine.base.BaseOssEngine;
import com.talletia.cloud.backup.module.engine.restore.CloudRestoreEngine;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.UninstallAppAndType;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import zte.com.market.IMyMarketService;

/**
 * Extends BaseOssEngine and overrides its transfer hooks. The fields below hold the store binding
 * and restore bookkeeping that the callbacks, the receiver and the polling share.
 */
public class CDownloadManager extends BaseOssEngine {
   /**
    * Binder proxy to the store service. It is null until onServiceConnected and after a disconnect
    * or unbind, and every store call in this class checks it first.
    */
   private IMyMarketService marketService;
   /**
    * Set when a store restore is requested before the service is connected, so that
    * onServiceConnected starts the current item's restore. Only resetParams clears it.
    */
   private boolean waitForServiceConnect = false;
   /**
    * True only after bindService returned true, so unbindMarketService calls unbindService only
    * for a bind that succeeded.
    */
   private boolean serviceBound = false;
   private CloudRestoreEngine.LocalRestoreCallback localRestoreCallback;
   /**
    * Maps items handed to the store to the status last polled for each. An item is put with 0, so
    * the first poll compares against 0.
    */
   protected HashMap<CloudTransItem, Integer> appsRestoreInStore = new HashMap<>();
   /**
    * Created lazily when the service connects and set to null on unregister, so a later connect
    * registers a new receiver.
    */
   private CDownloadManager.StartInstallReceiver storeReceiver = null;
   /**
    * bindMarketService increments this on every attempt, and new binds stop once it reaches 3. A
    * start-install broadcast resets it to 0.
    */
   public int bindRetryCount = 0;
   /**
    * One counter for all entries and all polls, not one per item. It counts polls that return
    * status 0.
    */
   int stuckCheckCount = 0;
   /**
    * Launcher-type item whose local restore callback is held back while store restores remain.
    * onTransferTimeout delivers it once the map is empty.
    */
   private CloudTransItem pendingCallbackItem = null;
   /**
    * Stores the proxy, registers the broadcast receiver, then resumes a restore that was waiting
    * for the connection.
    */
   private ServiceConnection marketServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
         CDownloadManager.this.marketService = IMyMarketService.Stub.asInterface(iBinder);
         CDownloadManager.this.registerStoreReceiver();
         CloudTransItem current = CDownloadManager.this.getCurrentItem();
         if (CDownloadManager.this.waitForServiceConnect && current != null) {
            // The first file tag is the package name sent to the store. An empty tag cannot be
            // requested, so the item goes to processInternalError(0).
            if (!TextUtils.isEmpty(current.getFirstFileTag())) {
               CDownloadManager.this.restoreApkInStore(current);
            } else {
               ASlog.errorTagged("CDownloadManager", "error no pkg");
               CDownloadManager.this.processInternalError(0);
            }
         }

         ASlog.debugTagged("CDownloadManager", "onServiceConnected waitForServiceConnect:" + CDownloadManager.this.waitForServiceConnect + "--myMarketService:" + CDownloadManager.this.marketService);
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
         // Only the proxy is cleared and serviceBound stays true. A later unbind still runs, and
         // the next poll sees null and tries to bind again.
         CDownloadManager.this.marketService = null;
         ASlog.debugTagged("CDownloadManager", "onServiceDisconnected myMarketService null");
      }
   };
   private MediaScannerConnection.OnScanCompletedListener mediaScanListener = new MediaScannerConnection.OnScanCompletedListener() {
      @Override
      public void onScanCompleted(String path, Uri uri) {
         ASlog.debugTagged("CDownloadManager", "onScanCompleted:" + path);
      }
   };
   /**
    * Completion callback for the plain GetObject downloads started in transferFile.
    */
   protected OSSCompletedCallback ossDownloadCallback = new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
      @Override
      public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
         // The message passed on is the service exception's message when one is present, otherwise
         // the client exception's message, otherwise an empty string.
         String clientExMessage = "";
         if (clientException != null) {
            clientException.printStackTrace();
            clientExMessage = clientException.getMessage();
            ASlog.debugTagged("CDownloadManager", "onFailure clientExcepion:" + clientExMessage + "--network:" + CDownloadManager.this.isNetworkOk(CDownloadManager.this.context));
         }

         if (serviceException != null) {
            ASlog.errorTagged("ErrorCode", serviceException.getErrorCode());
            ASlog.errorTagged("RequestId", serviceException.getRequestId());
            ASlog.errorTagged("HostId", serviceException.getHostId());
            ASlog.errorTagged("RawMessage", CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
            clientExMessage = serviceException.getMessage();
            ASlog.debugTagged("CDownloadManager", "onFailure serviceException:" + clientExMessage);
         }

         // The last argument to onProcessSendFail is false here, while the network-type write
         // errors below pass true.
         CDownloadManager.this.onProcessSendFail(clientExMessage, clientException, serviceException, false);
      }

      @Override
      public void onSuccess(GetObjectRequest request, GetObjectResult result) {
         InputStream inputStream = result.getObjectContent();
         CloudTransItem current = CDownloadManager.this.getCurrentItem();
         String type = current.getParent().getTypeStr();
         // Read from the object's user metadata. Below it is parsed as milliseconds since the
         // epoch, the unit File.setLastModified takes.
         String lastModify = result.getMetadata().getUserMetadata().get("x-oss-meta-modify-time");
         String savePath = CLoadUtility.getSavePathFromKey(CDownloadManager.this.context, request.getObjectKey(), CDownloadManager.this.localTag, type);
         // A null path means no file could be created for this key, so the download fails with a
         // ClientException.
         if (savePath == null) {
            CDownloadManager.this.onProcessSendFail((String)null, new ClientException("Can't create file at path"), (ServiceException)null, false);
         } else {
            // Tab, CR and LF characters are stripped from the path before it is used for writing.
            savePath = savePath.replace("\t", "").replace("\r", "").replace("\n", "");
            // Null means the write succeeded. A network-type code is reported with the true flag;
            // any other code becomes an "open failed" ClientException with the false flag.
            String errorCode = FileHelper.writeInputStreamToFile2(inputStream, savePath);
            if (inputStream != null) {
               try {
                  inputStream.close();
               } catch (Exception closeException) {
                  closeException.printStackTrace();
                  ASlog.errorTagged("CDownloadManager", "inputStream.close Exception");
               }
            }

            if (errorCode != null) {
               if (OssClientException.isNetworkError(errorCode)) {
                  CDownloadManager.this.onProcessSendFail(errorCode, (ClientException)null, (ServiceException)null, true);
               } else {
                  CDownloadManager.this.onProcessSendFail((String)null, new ClientException("open failed"), (ServiceException)null, false);
               }
            } else {
               // For types where isTypeNeedBackup is false, the file gets its stored modification
               // time back and is passed to the media scanner. For "app" the saved path becomes
               // the first sub-file's preview path.
               if (!CloudBackupUtils.isTypeNeedBackup(type)) {
                  if (lastModify == null) {
                     ASlog.errorTagged("CDownloadManager", "lastModify == null");
                  } else {
                     try {
                        // For example "1600000000000" sets that many milliseconds. A non-numeric
                        // value throws here, is logged, and the file keeps the time it was
                        // written.
                        Long modifyTime = Long.valueOf(lastModify);
                        new File(savePath).setLastModified(modifyTime.longValue());
                        ASlog.debugTagged("CDownloadManager", "onSuccess lastModify:" + (new Date(modifyTime.longValue())).toString());
                     } catch (Exception parseException) {
                        parseException.printStackTrace();
                        ASlog.errorTagged("CDownloadManager", "lastModify parse exception:" + lastModify);
                     }
                  }

                  MediaScannerConnection.scanFile(CDownloadManager.this.context, new String[]{savePath}, (String[])null, CDownloadManager.this.mediaScanListener);
               } else if ("app".equals(type)) {
                  SubFile appFile = current.getSubFiles().get(0);
                  appFile.setPreviewPath(savePath);
               }

               // State 330 plus message 1 on messageHandler is the success signal that both
               // completion callbacks send.
               current.setState(330);
               messageHandler.sendEmptyMessage(1);
            }

            System.currentTimeMillis();
            ASlog.debugTagged("CDownloadManager", "onSuccess:" + CloudBackupUtils.encryptDeviceId(request.getObjectKey()) + "\n savePath:" + savePath);
         }
      }
   };
   /**
    * Completion callback for resumable downloads. The SDK has already written the file to the path
    * given in the request, so success only locates it.
    */
   protected OSSCompletedCallback ossResumableCallback = new OSSCompletedCallback<ResumableDownloadRequest, ResumableDownloadResult>() {
      @Override
      public void onFailure(ResumableDownloadRequest request, ClientException clientException, ServiceException serviceException) {
         // Same message choice as the plain callback: the service exception's message wins,
         // otherwise the client exception's message, otherwise "".
         String clientMsg = "";
         if (clientException != null) {
            clientException.printStackTrace();
            clientMsg = clientException.getMessage();
            ASlog.debugTagged("CDownloadManager", "onFailure clientExcepion:" + clientMsg + "--network:" + CDownloadManager.this.isNetworkOk(CDownloadManager.this.context));
         }

         if (serviceException != null) {
            ASlog.errorTagged("ErrorCode", serviceException.getErrorCode());
            ASlog.errorTagged("RequestId", serviceException.getRequestId());
            ASlog.errorTagged("HostId", serviceException.getHostId());
            ASlog.errorTagged("RawMessage", CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
            clientMsg = serviceException.getMessage();
            ASlog.debugTagged("CDownloadManager", "onFailure serviceException:" + clientMsg);
         }

         CDownloadManager.this.onProcessSendFail(clientMsg, clientException, serviceException, false);
      }

      @Override
      public void onSuccess(ResumableDownloadRequest request, ResumableDownloadResult result) {
         CloudTransItem current = CDownloadManager.this.getCurrentItem();
         String type = current.getParent().getTypeStr();
         // Built with the same call buildSavePath uses, with the request's object key, so it
         // matches the download target.
         String savePath = CLoadUtility.getSavePathFromKey(CDownloadManager.this.context, request.getObjectKey(), CDownloadManager.this.localTag, type);
         // Unlike the plain path, the modification time is not restored here; only the media scan
         // or the preview path follows.
         if (!CloudBackupUtils.isTypeNeedBackup(type)) {
            MediaScannerConnection.scanFile(CDownloadManager.this.context, new String[]{savePath}, (String[])null, CDownloadManager.this.mediaScanListener);
         } else if ("app".equals(type)) {
            SubFile file = current.getSubFiles().get(0);
            file.setPreviewPath(savePath);
         }

         current.setState(330);
         CDownloadManager.this.messageHandler.sendEmptyMessage(1);
         ASlog.debugTagged("CDownloadManager", "onSuccess:" + CloudBackupUtils.encryptDeviceId(request.getObjectKey()) + "\n savePath:" + savePath);
      }
   };

   public CDownloadManager(Context context) {
      super(context);
   }

   /**
    * Reached from a start-install broadcast or a polled status 6. The item is found by package
    * name, the engine state is set, and the item is marked 330.
    */
   private void onAppDownloadFinish(String packageName) {
      ASlog.debugTagged("CDownloadManager", "onAppDownloadFinish:" + packageName);
      this.setState(STATE_WAIT_NEXT_PACKET);
      CloudTransItem curItem = this.getCloudTransItemForPkg(packageName);
      if (curItem == null) ASlog.errorTagged("CDownloadManager", "no correponding item");
      else {
         ASlog.debugTagged("CDownloadManager", "onAppDownloadFinish cur.getSt():" + curItem.getState());
         // This guard stops a second report for the same package from calling onItemStateChanged
         // again.
         if (curItem.getState() != 330) {
            curItem.setState(330);
            this.onItemStateChanged(curItem, false);
         }

      }
   }

   /**
    * With needRestart true the item goes through onItemStateChanged with notified true, which also
    * counts a transfer on the top item. With false, a failure is reported instead. The given state
    * is written after either call.
    */
   private void onDownloadAppError(CloudTransItem curItem, boolean needRestart, int state) {
      ASlog.debugTagged("CDownloadManager", "onDownloadAppError-resume:" + needRestart);
      if (curItem == null) this.processInternalError(0);
      else {
         if (needRestart) this.onItemStateChanged(curItem, true);
         else this.onProcessSendFail(null, new ClientException(), null, false);
         curItem.setState(state);
      }
   }

   /**
    * Store route for app sub-files that have no object path. Without a proxy it records the wait
    * and binds; if three attempts were already made or the bind fails, the item ends with 420.
    * With a proxy the restore starts at once.
    */
   private void processApkOnAppStore(SubFile subfile) {
      if (this.marketService == null) {
         this.waitForServiceConnect = true;
         if (this.bindRetryCount < 3) {
            if (!this.bindMarketService()) {
               this.finishItemWithStatus(420);
            }
         } else {
            this.finishItemWithStatus(420);
         }

         ASlog.debugTagged("CDownloadManager", "processApkOnAppStore waitForServiceConnect true");
      } else {
         this.restoreApkInStore(this.getCurrentItem());
      }

   }

   /**
    * Handles one polled entry and returns a pair: first says whether to drop the entry, second
    * whether to start the next transfer. For example, last 0 and now 8: the top item counts a
    * transfer, the item gets 410, the current item is notified, and the result is (true, true).
    * Last 3 and now 8 gives (true, false).
    */
   private Pair<Boolean, Boolean> updateApkRestoreState(int curStatus, Map.Entry<CloudTransItem, Integer> entry) {
      CloudTransItem item = entry.getKey();
      int lastState = entry.getValue();
      ASlog.debugTagged("CDownloadManager", "checkApkRestoreState curStatus:" + curStatus + "--lastState:" + lastState + "--file:" + item.getFirstFileTag() + "--app:" + item.getFirstFileName());
      boolean remove = false;
      boolean startTrans = true;
      if (curStatus != lastState) {
         // Statuses 5, 10 and 11 take the else branch below; every other changed status is handled
         // here.
         if (curStatus != 5 && curStatus != 11 && curStatus != 10) {
            if (curStatus == 9) {
               this.topItem.addTrans(0L);
               item.setState(420);
               startTrans = false;
               remove = true;
            } else if (curStatus == 8) {
               this.topItem.addTrans(0L);
               item.setState(410);
               if (lastState != 0) {
                  startTrans = false;
                  remove = true;
               } else {
                  this.onItemStateChanged(this.getCurrentItem(), false);
                  remove = true;
               }
            } else if (curStatus == 3 || curStatus == 4) {
               if (curStatus == 4) {
                  item.setPath(this.context.getString(R.string.user_click_to_pause));
                  startTrans = false;
               }

               this.onProcessSendFail("app", null, null, startTrans);
               startTrans = false;
            } else {
               // A move to 2 from 1 or 3 sets both the top item and the item to 301, without
               // starting a transfer.
               if (lastState == 3 && curStatus == 2 || lastState == 1 && curStatus == 2) {
                  this.topItem.setState(301);
                  item.setState(301);
                  startTrans = false;
               } else if (curStatus == 6) {
                  this.onAppDownloadFinish(item.getFirstFileTag());
                  if (!this.isNetworkOk(this.context)) {
                     this.onProcessSendFail(null, new ClientException(), null, true);
                  }
               } else if (curStatus == 12) {
                  this.onDownloadAppError(item, true, 320);
                  remove = true;
               } else {
                  startTrans = false;
               }
            }
         } else {
            // Statuses 5 and 10 restart the item and let the next transfer start; 11 fails it
            // without a restart. All three drop the entry. onDownloadAppError is skipped if the
            // item is already at 320.
            if (curStatus == 5 || curStatus == 10) {
               remove = true;
            }

            if (item.getState() != 320) {
               this.onDownloadAppError(item, remove, 320);
            }

            startTrans = remove;
            remove = true;
         }
      } else {
         // An unchanged status acts only on 3: the item gets 320 and a failure is reported on
         // every poll, with the flag true when the network is down. The entry is kept.
         if (curStatus == 3) {
            item.setState(320);
            if (this.isNetworkOk(this.context)) {
               this.onProcessSendFail(null, null, null, false);
            } else {
               this.onProcessSendFail(null, null, null, true);
            }
         }

         startTrans = false;
      }

      // Entry.setValue writes through to the map without a structural change, so the caller's
      // iteration continues; the next poll compares against this value.
      entry.setValue(curStatus);
      return new Pair<>(remove, startTrans);
   }

   /**
    * The null check makes repeat calls do nothing. Nine actions are registered, but the receiver
    * acts only on start.install, getinfo.fail and permission.deny; the others are only logged.
    */
   private void registerStoreReceiver() {
      ASlog.debugTagged("CDownloadManager", "registerReceiverForStore:" + this.storeReceiver);
      if (this.storeReceiver == null) {
         this.storeReceiver = new CDownloadManager.StartInstallReceiver();
         IntentFilter storeFilter = new IntentFilter();
         storeFilter.addAction("zte.com.market.getinfo.fail");
         storeFilter.addAction("zte.com.market.start.install");
         storeFilter.addAction("zte.com.market.install.fail");
         storeFilter.addAction("zte.com.market.download.fail");
         storeFilter.addAction("zte.com.market.cancel.download");
         storeFilter.addAction("zte.com.market.continue.download");
         storeFilter.addAction("zte.com.market.start.download");
         storeFilter.addAction("zte.com.market.pause.download");
         storeFilter.addAction("zte.com.market.permission.deny");
         // exported so the app store can reach it
         this.context.registerReceiver(this.storeReceiver, storeFilter, Context.RECEIVER_EXPORTED);
      }
   }

   /**
    * With no network it sets waitForNetwork and reports a failure with the true flag, without
    * adding an entry. With a proxy it records the item at status 0, asks the store to download the
    * package, and schedules the first poll.
    */
   private void restoreApkInStore(CloudTransItem curItem) {
      ASlog.debugTagged("CDownloadManager", "restoreApkInStore pkg:" + curItem.getFirstFileTag() + "--appRestoreInStore:" + this.appsRestoreInStore.size());
      if (!this.isNetworkOk(this.context)) {
         this.waitForNetwork = true;
         ASlog.debugTagged("CDownloadManager", "restoreApkInStore waitForWiFiConnect");
         this.onProcessSendFail(null, new ClientException(), null, true);
      } else if (this.marketService != null) {
         try {
            this.appsRestoreInStore.put(curItem, 0);
            this.marketService.startDownload(curItem.getFirstFileTag(), this.context.getPackageName());
            // Removing pending message 5 first leaves a single poll queued, 2 seconds out.
            this.messageHandler.removeMessages(5);
            this.messageHandler.sendEmptyMessageDelayed(5, 2000L);
            ASlog.debugTagged("CDownloadManager", "restoreApkInStore appRestoreInStore.put:" + this.appsRestoreInStore.size());
         } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            // A failed remote call goes to processInternalError(2006); the entry put just before
            // stays in the map.
            this.processInternalError(2006);
         }
      } else {
         ASlog.errorTagged("CDownloadManager", "restoreApkInStore myMarketService null");
      }

      ASlog.debugTagged("CDownloadManager", "restoreApkInStore end");
   }

   /**
    * serviceBound is cleared before unbindService, so a second call does nothing even if the
    * unbind throws.
    */
   private void unbindMarketService() {
      ASlog.debugTagged("CDownloadManager", "unbindMarketService myMarketService:" + this.marketService);
      if (this.serviceBound) {
         try {
            this.serviceBound = false;
            this.context.unbindService(this.marketServiceConnection);
            this.marketService = null;
         } catch (Exception exception) {
            exception.printStackTrace();
         }

      }
   }

   /**
    * Does nothing when no receiver is held; otherwise it unregisters the receiver and drops the
    * reference.
    */
   private void unregisterStoreReceiver() {
      ASlog.debugTagged("CDownloadManager", "unregisterReceiverForStore");

      try {
         if (this.storeReceiver != null) this.context.unregisterReceiver(this.storeReceiver);
         this.storeReceiver = null;
      } catch (Exception exception) {
         exception.printStackTrace();
         ASlog.errorTagged("CDownloadManager", "unregisterReceiverForStore Exception");
      }

   }

   /**
    * Ends the current item with a final status: it counts a transfer on the top item, sets the
    * status, notifies with false, then starts the next transfer. It does nothing when there is no
    * current item.
    */
   private void finishItemWithStatus(int status) {
      if (this.getCurrentItem() != null) {
         this.topItem.addTrans(0L);
         this.getCurrentItem().setState(status);
         this.onItemStateChanged(this.getCurrentItem(), false);
         this.startTrans();
      }
   }

   /**
    * True when a store download showed status 3, the network is up and no file transfer is
    * running. The caller then notifies the current item again and restarts transfers.
    */
   private boolean shouldAvoidFakeNetworkProblem(boolean hasAppDownLoading) {
      if (hasAppDownLoading && this.isNetworkOk(this.context) && !this.isFileTransing()) {
         ASlog.debugTagged("CDownloadManager", "avoidAppStoreFakeNetworkProblem true");
         return true;
      } else {
         return false;
      }
   }

   /**
    * The counter rises before the attempt, so binds that fail or throw also count toward the limit
    * of 3. The intent names the store package, as bindService needs an explicit intent. An
    * exception yields false.
    */
   private boolean bindMarketService() {
      ++this.bindRetryCount;
      ASlog.debugTagged("CDownloadManager", "bindMarketService");
      boolean result = false;

      try {
         Intent intent = new Intent("zte.com.market.service.IMyMarketService");
         intent.setPackage("zte.com.market");
         result = this.context.bindService(intent, this.marketServiceConnection, Context.BIND_AUTO_CREATE);
         if (result) {
            this.serviceBound = true;
         }
         ASlog.debugTagged("CDownloadManager", "bindMarketService bindService result=" + result);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      return result;
   }

   /**
    * With forLogout, entries whose last status is 7 are neither cancelled nor removed; without it
    * every entry is cancelled. Removal happens after the loop through tmpList, so the map is not
    * changed mid-iteration. Entries cancelled before a RemoteException are still removed.
    */
   private void cancelApkRestore(boolean forLogout) {
      ArrayList<CloudTransItem> tmpList = new ArrayList<>();

      try {
         if (this.marketService != null) {
            for (Map.Entry<CloudTransItem, Integer> entry : this.appsRestoreInStore.entrySet()) {
               CloudTransItem entryItem = entry.getKey();
               int status = entry.getValue();
               ASlog.debugTagged("CDownloadManager", "cancel pkg:" + entryItem.getFirstFileTag() + "--status:" + status);
               if (forLogout) {
                  if (status != 7) {
                     this.marketService.cancelDownload(entryItem.getFirstFileTag());
                     tmpList.add(entryItem);
                  }
               } else {
                  this.marketService.cancelDownload(entryItem.getFirstFileTag());
                  tmpList.add(entryItem);
               }
            }
         }
      } catch (RemoteException remoteException) {
         remoteException.printStackTrace();
         this.processInternalError(2006);
         ASlog.errorTagged("CDownloadManager", "RemoteException");
      }

      for (CloudTransItem item : tmpList) {
         this.appsRestoreInStore.remove(item);
      }

      ASlog.errorTagged("CDownloadManager", "cancelApkRestore end:" + this.appsRestoreInStore.size());
   }

   /**
    * Linear scan over the keys comparing each first file tag with the package name. It returns the
    * first match or null.
    */
   private CloudTransItem getCloudTransItemForPkg(String packageName) {
      Set<CloudTransItem> items = this.appsRestoreInStore.keySet();
      ASlog.debugTagged("CDownloadManager", "getCloudTransItemForPkg appRestoreInStore:" + items.size());
      for (CloudTransItem item : items) {
         ASlog.debugTagged("CDownloadManager", "getCloudTransItemForPkg item pkg:" + item.getFirstFileTag() + "--input pkg:" + packageName);
         if (item.getFirstFileTag().equals(packageName)) {
            return item;
         }
      }

      return null;
   }

   /**
    * Clears the store map, the wait flag and the parked callback. The proxy, the binding, the
    * receiver and bindRetryCount are left as they are.
    */
   @Override
   protected void resetParams() {
      super.resetParams();
      ASlog.debugTagged("CDownloadManager", "resetParams");
      this.appsRestoreInStore.clear();
      this.waitForServiceConnect = false;
      this.pendingCallbackItem = null;
   }

   /**
    * On success for backup-type items, the local restore callback runs once every file of the item
    * is restored. Launcher items are parked instead while store restores remain. On failure the
    * top item gets 320, and the item also gets 320 unless a retry follows.
    */
   @Override
   protected void resetRetryIfSucceeded(boolean success, boolean retry) {
      ASlog.errorTagged("CDownloadManager", "setItemDone() sucess:" + success + ",retry:" + retry);
      super.resetRetryIfSucceeded(success, retry);
      CloudTransItem curItem = this.getCurrentItem();
      if (curItem == null) ASlog.errorTagged("CDownloadManager", "setItemDone item == null");
      else {
         if (success) {
            if (CloudBackupUtils.isTypeNeedBackup(curItem.getParent().getTypeStr())) {
               ASlog.debugTagged("CDownloadManager", "setItemDone item.getSt:" + curItem.getState());
               // With no callback set, nothing is delivered or parked here, even when the item is
               // fully restored.
               if (curItem.isAllRestored() && this.localRestoreCallback != null) {
                  if (CpType.getDataType(curItem.getItemType()) == DataType.LAUNCHER && this.appsRestoreInStore.size() > 0) {
                     this.pendingCallbackItem = curItem;
                  } else {
                     this.localRestoreCallback.onRestoreItem(curItem);
                  }
               }
            } else {
               ASlog.debugTagged("CDownloadManager", "setItemDone cpTopItem.addRunIndexTrans:" + curItem.getState());
               // An item already at 420 keeps that status and is not counted again on the top
               // item.
               if (curItem.getState() != 420) {
                  curItem.setState(410);
                  this.topItem.addTrans(0L);
               }
            }
         } else {
            this.topItem.setState(320);
            // The event carries the state read before the next lines may change it to 320.
            EventBus.getDefault().post(new EvtCpItemStChanged(curItem, curItem.getState()));
            if (!retry) {
               curItem.setState(320);
            }
         }

      }
   }

   /**
    * Ignored while a transfer runs. Otherwise the checks run in order: an app with no path goes to
    * the store; an app path ending "#zip" below API 30 gives 401; an item type matching an
    * UninstallAppAndType entry whose package is missing gives 402; item type 30 on a tablet
    * without voice calls gives 403; anything else is downloaded from OSS.
    */
   @Override
   protected void transferFile(String type, SubFile subItem) {
      if (this.isFileTransing()) {
         ASlog.errorTagged("CDownloadManager", "startTransFile isFileTransing");
      } else {
         super.transferFile(type, subItem);
         if ("app".equals(type) && subItem.getPath() == null) {
            this.processApkOnAppStore(subItem);
         } else if (Build.VERSION.SDK_INT < 30 && "app".equals(type) && subItem.getPath().endsWith("#zip")) {
            if (this.getCurrentItem() != null) {
               this.finishItemWithStatus(401);
            }
         } else {
            CpBaseItem curItem = this.getCurrentItem();
            if (curItem != null) {
               for (UninstallAppAndType app : UninstallAppAndType.values()) {
                  if (curItem.getItemType() == app.getCpType() && !this.isPackageInstalled(app.getPkgName())) {
                     this.finishItemWithStatus(402);
                     return;
                  }
               }

               if (Helper.isTablet() && !Helper.isTabletSupportVoiceCall() && curItem.getItemType() == 30) {
                  this.finishItemWithStatus(403);
                  return;
               }
            }

            // Resumable only when breakpoint resume is supported and the size is above 50,000,000
            // bytes. For example, 60,000,000 goes resumable, while exactly 50,000,000 uses
            // GetObject. The SDK keeps checkpoint data in getMetaDirPath(false).
            if (CloudBackupUtils.isSupportBreakpointResume() && subItem.getFileSize() > 50000000L) {
               ResumableDownloadRequest downloadRequest = new ResumableDownloadRequest(OssConfig.getBackupConfig().getBucketName(), subItem.getPath(), this.buildSavePath(subItem.getPath(), type), this.getMetaDirPath(false));
               // The range runs from byte 0 to the end of the object, and the CRC64 check is
               // turned on for the transfer.
               downloadRequest.setRange(new Range(0L, -1L));
               downloadRequest.setCRC64(OSSRequest.CRC64Config.YES);
               downloadRequest.setProgressListener(new OSSProgressCallback() {
                  @Override
                  public void onProgress(Object request, long currentSize, long totalSize) {
                     ASlog.debugTagged("CDownloadManager", "done: currentSize--" + currentSize + "; totalSize--" + totalSize);
                  }
               });
               // The task handle is stored in the field the base class holds for the running
               // transfer.
               this.uploadTask = this.ossClient.asyncResumableDownload(downloadRequest, this.ossResumableCallback);
            } else {
               GetObjectRequest getRequest = new GetObjectRequest(OssConfig.getBackupConfig().getBucketName(), subItem.getPath());
               getRequest.setRange(new Range(0L, -1L));
               getRequest.setCRC64(OSSRequest.CRC64Config.YES);
               this.uploadTask = this.ossClient.asyncGetObject(getRequest, this.ossDownloadCallback);
            }

         }
      }
   }

   /**
    * Sets engine state 6, marks the top item and the item at runIndex 301, and restarts the
    * transfer timer.
    */
   @Override
   protected void onFileTransferDone() {
      this.setState(6);
      this.topItem.setState(301);
      this.sendItems.get(this.runIndex).setState(301);
      this.transStartTime = System.currentTimeMillis();
   }

   /**
    * True only when runIndex is past the last item and the top item reports itself finished.
    */
   @Override
   protected boolean isAllFinished() {
      ASlog.debugTagged("CDownloadManager", "canRelease cpTopItem.isCountFinish:" + this.topItem.isFinished());
      return this.allFilesTransferred() && this.topItem.isFinished();
   }

   @Override
   protected boolean hasUnfinishedFiles() {
      return false;
   }

   /**
    * After the base cancel, every store download is cancelled with no status spared, then the
    * service is unbound and the receiver unregistered.
    */
   @Override
   public void cancel() {
      super.cancel();
      this.cancelApkRestore(false);
      this.unbindMarketService();
      this.unregisterStoreReceiver();
   }

   /**
    * Polling step for store restores, run after the base timeout handling. It returns early when
    * canceled or when the map is empty. Without a proxy it rebinds and schedules another poll, or
    * ends the item with 420 once three attempts are used.
    */
   @Override
   protected void onTransferTimeout() {
      super.onTransferTimeout();
      if (this.canceled) ASlog.debugTagged("CDownloadManager", "checkApkRestoreState canceled");
      else if (this.marketService == null) {
         ASlog.errorTagged("CDownloadManager", "ckeckApkRestoreState myMarketService null appsize:" + this.appsRestoreInStore.size());
         if (this.bindRetryCount < 3 && this.bindMarketService()) {
            this.messageHandler.removeMessages(5);
            this.messageHandler.sendEmptyMessageDelayed(5, 2000L);
         } else {
            this.finishItemWithStatus(420);
         }

      } else if (this.appsRestoreInStore.size() <= 0) {
         ASlog.debugTagged("CDownloadManager", "checkApkRestoreState appRestoreInStore.size() == 0 return");
      } else {
         try {
            ASlog.debugTagged("CDownloadManager", "checkApkRestoreState-start");
            boolean startTrans = false;
            boolean hasAppDownLoading = false;
            Iterator<Map.Entry<CloudTransItem, Integer>> entryIter = this.appsRestoreInStore.entrySet().iterator();
            ArrayList<CloudTransItem> toRemove = new ArrayList<>();

            while(entryIter.hasNext()) {
               Map.Entry<CloudTransItem, Integer> entry = entryIter.next();
               CloudTransItem item = entry.getKey();
               // One synchronous remote call per entry, keyed by the package name in the first
               // file tag.
               int curStatus = this.marketService.getDownloadState(item.getFirstFileTag());
               // re-request the download when the store keeps reporting no state
               if (curStatus == 0 && ++this.stuckCheckCount > 10) {
                  this.marketService.startDownload(item.getFirstFileTag(), this.context.getPackageName());
                  this.stuckCheckCount = 0;
               }

               if (curStatus == 3) {
                  hasAppDownLoading = true;
               }

               Pair<Boolean, Boolean> pair = this.updateApkRestoreState(curStatus, entry);
               // Entries to drop are collected and removed after the loop rather than during the
               // entrySet iteration.
               if (pair.first) {
                  toRemove.add(item);
               }

               if (pair.second) {
                  ASlog.debugTagged("CDownloadManager", "checkApkRestoreState startTrans");
                  startTrans = true;
               }
            }

            ASlog.debugTagged("CDownloadManager", "checkApkRestoreState toRemove:" + toRemove.size() + "--appRestoreInStore:" + this.appsRestoreInStore.size());
            for (CloudTransItem item : toRemove) {
               this.appsRestoreInStore.remove(item);
            }

            // One start for all entries that asked for it. The branch below may start transfers
            // again in the same poll.
            if (startTrans) this.startTrans();
            // When no store download is running and the network is down, the engine waits for the
            // network instead.
            if (!hasAppDownLoading && !this.isNetworkOk(this.context)) {
               this.waitForNetwork = true;
               this.onProcessSendFail(null, new ClientException(), null, true);
               ASlog.debugTagged("CDownloadManager", "checkApkRestoreState waitForWiFiConnect onProcessSendFail");
            } else if (this.shouldAvoidFakeNetworkProblem(hasAppDownLoading)) {
               CloudTransItem item = this.getCurrentItem();
               if (item != null) {
                  this.onItemStateChanged(item, false);
               }

               this.startTrans();
            }

            ASlog.debugTagged("CDownloadManager", "checkApkRestoreState after remove:" + this.appsRestoreInStore.size());
            // Polling continues every 2 seconds while entries remain. When the map is empty, a
            // parked launcher callback is delivered once and cleared.
            if (this.appsRestoreInStore.size() > 0) {
               this.messageHandler.removeMessages(5);
               this.messageHandler.sendEmptyMessageDelayed(5, 2000L);
            } else if (this.localRestoreCallback != null && this.pendingCallbackItem != null) {
               this.localRestoreCallback.onRestoreItem(this.pendingCallbackItem);
               this.pendingCallbackItem = null;
            }
         } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
            this.processInternalError(2006);
         } catch (ConcurrentModificationException modificationException) {
            modificationException.printStackTrace();
            ASlog.errorTagged("CDownloadManager", "ConcurrentModificationException");
         }

      }
   }

   /**
    * Same store teardown as cancel, after the base destroy.
    */
   @Override
   public void destroy() {
      super.destroy();
      this.cancelApkRestore(false);
      this.unbindMarketService();
      this.unregisterStoreReceiver();
   }

   /**
    * Returns the type and the next sub-file to fetch, or null when all items are done. A runIndex
    * of -1 counts as 0, and items whose restore has ended are skipped by recursing with runIndex +
    * 1. For example, an item with 3 sub-files and a can-restore count of 1 returns its second
    * sub-file.
    */
   @Override
   protected Pair<String, SubFile> nextFileToTransfer() {
      ASlog.debugTagged("CDownloadManager", "getCurFilePath-runIndexImmediate:" + this.runIndex);
      if (this.allFilesTransferred()) {
         return null;
      } else {
         if (this.runIndex == -1) {
            this.runIndex = 0;
         }

         CloudTransItem topItem = this.sendItems.get(this.runIndex);
         ASlog.debugTagged("CDownloadManager", "getCurFilePath-canRestoreCount:" + topItem.getCanRestoreCount() + "--size:" + topItem.getSubFiles().size());
         if (topItem.isRestoreEnd()) {
            ++this.runIndex;
            return this.nextFileToTransfer();
         } else {
            int internalIndex = topItem.getCanRestoreCount();
            SubFile filePath = topItem.getSubFiles().get(internalIndex);
            String type = topItem.getParent().getTypeStr();
            ASlog.debugTagged("CDownloadManager", "getCurFilePath:" + CloudBackupUtils.encryptDeviceId(filePath.getPath()) + "--size:" + topItem.getSubFiles().size() + "--internalIndex:" + internalIndex);
            return new Pair<>(type, filePath);
         }
      }
   }

   @Override
   protected boolean allFilesTransferred() {
      // For example, with 2 items a runIndex of 2 means finished and 1 does not.
      boolean isFinish = this.sendItems.size() <= this.runIndex;
      ASlog.debugTagged("CDownloadManager", "isFinish:" + isFinish);
      return isFinish;
   }

   /**
    * With notified true, a transfer is counted on the top item before onCanRestore(true).
    */
   @Override
   protected void onItemStateChanged(CloudTransItem curItem, boolean notified) {
      ASlog.debugTagged("CDownloadManager", "moveToNextItem");
      if (notified) {
         this.topItem.addTrans(0L);
         curItem.onCanRestore(true);
      } else {
         curItem.onCanRestore(false);
      }

   }

   /**
    * Same rule the completion callbacks use to find the downloaded file.
    */
   private String buildSavePath(String downloadUrl, String type) {
      return CLoadUtility.getSavePathFromKey(this.context, downloadUrl, this.localTag, type);
   }

   /**
    * Uses the application context's package manager; NameNotFoundException means the package is
    * not installed.
    */
   private boolean isPackageInstalled(String packagename) {
      try {
         ApplicationHelper.getContext().getPackageManager().getPackageInfo(packagename, 0);
         return true;
      } catch (PackageManager.NameNotFoundException notFoundException) {
         return false;
      }
   }

   /**
    * The delay is ignored and the file transfer starts at once.
    */
   @Override
   protected void startTimedTrans(long delay) {
      this.startTransFile();
   }

   /**
    * A null callback turns off the delivery in resetRetryIfSucceeded and the delivery of a parked
    * launcher item.
    */
   public void setLocalRestoreCallback(CloudRestoreEngine.LocalRestoreCallback callback) {
      this.localRestoreCallback = callback;
   }

   /**
    * Handles store broadcasts by the packageName extra; packages with no map entry are logged or
    * ignored. start.install resets bind retries, finishes the item and starts the next transfer,
    * leaving its entry for the poll.
    */
   private class StartInstallReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String pkgName = intent.getStringExtra("packageName");
         String action = intent.getAction();
         ASlog.debugTagged("CDownloadManager", "StartInstallReceiver pkgName:" + pkgName + "--action:" + action);
         if ("zte.com.market.start.install".equals(action)) {
            CDownloadManager.this.bindRetryCount = 0;
            CDownloadManager.this.onAppDownloadFinish(pkgName);
            CDownloadManager.this.startTrans();
         } else {
            CloudTransItem item;
            // The item is marked taken off only when the network is up and isOffline is true: its
            // path gets that text, its name is added to the top item's failed-app list, and it is
            // restarted. Otherwise it fails without a restart. Either way the next transfer starts
            // and the entry is dropped.
            if ("zte.com.market.getinfo.fail".equals(action)) {
               item = CDownloadManager.this.getCloudTransItemForPkg(pkgName);
               if (item != null) {
                  boolean offline = intent.getBooleanExtra("isOffline", false);
                  ASlog.debugTagged("CDownloadManager", "StartInstallReceiver offline:" + offline);
                  if (!CDownloadManager.this.isNetworkOk(CDownloadManager.this.context) || !offline) {
                     CDownloadManager.this.onDownloadAppError(item, false, 320);
                  } else {
                     item.setPath(CDownloadManager.this.context.getString(R.string.app_already_taken_off));
                     CDownloadManager.this.topItem.addFailAppName(item.getFirstFileName());
                     CDownloadManager.this.onDownloadAppError(item, true, 320);
                  }

                  CDownloadManager.this.startTrans();
                  CDownloadManager.this.appsRestoreInStore.remove(item);
               } else {
                  ASlog.errorTagged("CDownloadManager", "StartInstallReceiver item null");
               }
            } else if ("zte.com.market.permission.deny".equals(action)) {
               // A permission denial restarts the item with 320, starts the next transfer and
               // drops the entry; an unknown package does nothing.
               item = CDownloadManager.this.getCloudTransItemForPkg(pkgName);
               if (item != null) {
                  CDownloadManager.this.onDownloadAppError(item, true, 320);
                  CDownloadManager.this.startTrans();
                  CDownloadManager.this.appsRestoreInStore.remove(item);
               }
            }
         }

      }
   }
}
