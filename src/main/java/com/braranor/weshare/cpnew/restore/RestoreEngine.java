/*
 * Restores received copy items one at a time on a background thread. Items arrive through EventBus
 * state-change events, which append them to a list that also serves as the run thread's monitor.
 * run pops each item, restores it through a wrapper and hands finished or failed items to the
 * delete engine. While the list is empty, run waits until a push, the transfer-end signal or an
 * unsupported item wakes it. Type-60 items are held until the transfer ends, and type-70 items may
 * first wait for the launcher to list the last restored app; once the list is empty after the
 * transfer end, run unregisters and, unless stopped, posts EvtTransEnd(60).
 */
package com.braranor.weshare.cpnew.restore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.backup.utils.LauncherSettings;
import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtWiFiRestore;
import com.braranor.weshare.cpnew.CpBaseItem;
import com.braranor.weshare.cpnew.CpEngineNew;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.cpnew.DeleteFileEngine;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.braranor.weshare.cpnew.itemwrap.CpItemWrap;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RestoreEngine extends Thread {
  /**
   * Pushes, pops and the waiting handshake all synchronize on this list, and run waits on its
   * monitor while it is empty.
   */
  private final List<CpItem> queue = new ArrayList<>();
  private final DeleteFileEngine deleteEngine;
  private final CpEngineNew engine;
  /**
   * Holds one type-60 item popped before the transfer ended; a later one replaces it, and it is
   * restored just before run finishes.
   */
  private CpItem deferredItem;
  private CpItem currentItem;
  private CpItemWrap currentWrap;
  private Context context;
  /**
   * Set by run just before it waits on the queue monitor; a notifier clears it, which lets run's
   * wait loop exit, and a notify is sent only while it is true.
   */
  private boolean waiting = false;
  private boolean stopped = false;
  private boolean transEnded = false;
  private String logTag = "RestoreEngine";
  private String sourceId;
  /**
   * Package of the last successfully restored APPS item; while it is null or empty the launcher
   * check succeeds at once.
   */
  private String launcherPackage;

  public RestoreEngine(Context ctx, CpEngineNew engine, DeleteFileEngine deleteEngine) {
    context = ctx;
    this.engine = engine;
    this.deleteEngine = deleteEngine;
    // Registration happens at construction, so items can be queued before startEngine; run
    // unregisters when it ends.
    EventBus.getDefault().register(this);
  }

  /**
   * Returns true for an empty name. Otherwise it scans the launcher favorites table, read from the
   * vendor URI or, if that query returns null, from the Launcher3 URI, and returns true only when
   * some row's intent names a component in packageName. It returns false when both queries return
   * null or when no row matches.
   */
  private boolean isPackageInLauncher(Context context, String packageName) {
    if (TextUtils.isEmpty(packageName)) {
      return true;
    }

    Cursor cursor = null;
    try {
      cursor =
          context
              .getContentResolver()
              .query(LauncherSettings.Favorites.vendorContentUri, null, null, null, "container,screen,cellY,cellX");
      if (cursor == null) {
        ASlog.debug(
            "drll",
            "drl install  check Launcher PackageName,use old authority failed! try new authority!");
        cursor =
            context
                .getContentResolver()
                .query(LauncherSettings.Favorites.launcher3ContentUri, null, null, null, "container,screen,cellY,cellX");
      }

      if (cursor != null) {
        // Besides logging the count, the moveToFirst here positions the cursor on the first row,
        // which the scan below depends on; with zero rows nothing is read.
        for (cursor.moveToFirst(); cursor.getCount() > 0; cursor.moveToNext()) {
          ASlog.debug("drll", "drl check Launcher cr.getCount() == " + cursor.getCount());
          break;
        }
        ASlog.debug("drl", "drl check Launcher PackageName is " + packageName);

        String strUri;
        Intent intent;
        ComponentName componentName;
        String packageName2;
        // The index only bounds the loop; the cursor is advanced by hand once per row on every
        // path, including rows with an empty intent or one that fails to parse.
        for (int index = 0; index < cursor.getCount(); ++index) {
          strUri = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
          if (TextUtils.isEmpty(strUri)) {
            cursor.moveToNext();
          } else {
            try {
              // A row whose intent has no component makes getComponent return null, so
              // getPackageName throws and the catch skips that row like any other parse failure.
              intent = Intent.parseUri(strUri, 0);
              componentName = intent.getComponent();
              packageName2 = componentName.getPackageName();
              intent.addCategory("android.intent.category.BROWSABLE");
              intent.setComponent(null);
              intent.setSelector(null);
              if (packageName.equals(packageName2)) {
                ASlog.debug("drl", "drl check Launcher PackageName true");
                return true;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            cursor.moveToNext();
          }
        }
        return false;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }

  private CpItem popItem() {
    synchronized (queue) {
      if (queue.isEmpty()) {
        return null;
      }
      return queue.remove(0);
    }
  }

  // Checks the launcher up to three times, one second apart.
  private void waitForLauncher() {
    // Trace: the first check fails, --timeout gives 2 and it sleeps; the second fails, giving 1
    // and another sleep; the third fails and 0 ends the loop. That makes at most three checks and
    // two sleeps, and an interrupt only cuts a sleep short.
    int timeout = 3;
    while (!isPackageInLauncher(context, launcherPackage) && --timeout > 0) {
      try {
        sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs the restore and moves the item through its states; ST_RECV_END and ST_CANCELED set by
   * events are left in place rather than overwritten with restoring or finished.
   */
  private void processItem(CpItem item) {
    ASlog.info(logTag, "drl processItem = " + item.getTitle());
    if (item.getState() != CpStateType.ST_RECV_END && item.getState() != CpStateType.ST_CANCELED) {
      item.setState(CpStateType.ST_RESTRORING);
    }

    if (this.restoreItem(item)) {
      // Remembers the package of the last restored APPS item. A later type-70 item waits for
      // that package to show up in the launcher.
      if (item.getItemType() == CpType.APPS) {
        BackupAppInfo appInfo = item.getAppInfo();
        if (appInfo != null) {
          launcherPackage = appInfo.getPackageName();
        }
      }

      // Successful type-70 items are not passed on for file deletion; every other item, including
      // every failed one, is.
      if (item.getItemType() != 70) {
        deleteEngine.enqueue(item);
      }

      // Only an item this method moved to restoring is marked finished, so a canceled or
      // receive-ended item keeps its state.
      if (item.getState() == CpStateType.ST_RESTRORING) {
        item.setState(CpStateType.ST_RESTRORE_END);
      }
    } else {
      if (item.getState() != CpStateType.ST_CANCELED) {
        item.setState(CpStateType.ST_RESTRORE_READY);
      }
      deleteEngine.enqueue(item);
    }

    // The one-second pause after an APPS item runs whether or not the restore succeeded.
    if (item.getItemType() == CpType.APPS) {
      try {
        sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A non-negative priority is the insert index and must not exceed the current size, or List.add
   * throws; -1 appends, which is what the shown callers pass.
   */
  private void pushItem(CpItem item, int priority) {
    ASlog.info(logTag, "drl pushTail item = " + item.getTitle());
    synchronized (queue) {
      if (priority >= 0) {
        queue.add(priority, item);
      } else {
        queue.add(item);
      }
      if (waiting) {
        waiting = false;
        queue.notify();
      }
    }
  }

  private boolean restoreItem(CpItem item) {
    ASlog.info(logTag, "drl restoreItem = " + item.getTitle());
    // currentWrap is set even when create returns null, and restore progress is forwarded straight
    // to the item.
    CpItemWrap wrap = CpItemWrap.create(context, item, this.sourceId, false);
    this.currentWrap = wrap;
    if (wrap == null) {
      return false;
    }
    return wrap.restore(
        (progress, total) -> item.setProgress(progress, total),
        null);
  }

  /**
   * True when the item being processed has a sub file flagged to keep its original path; false
   * when there is no current item or it has no sub files.
   */
  public boolean hasBackupFiles() {
    CpBaseItem baseItem = this.currentItem;
    if (baseItem != null && baseItem.getSubFiles() != null) {
      for (SubFile subFile : baseItem.getSubFiles()) {
        if (subFile.isSaveOrgPath()) {
          return true;
        }
      }
    }

    return false;
  }

  public void setTransEnd() {
    ASlog.info(logTag, "drl setTransEnd");
    // The flag is written before the lock is taken; run's wait loop also tests it, so the notify
    // below is enough to end a wait in progress.
    this.transEnded = true;
    synchronized (this.queue) {
      if (this.waiting) {
        this.waiting = false;
        this.queue.notify();
      }
    }
  }

  /**
   * Counts the current item while its state is below 410, plus the deferred item, plus the queued
   * items; for example, an in-progress item below 410, a deferred item and two queued items give
   * 4.
   */
  public int countPending() {
    int n = 0;
    CpItem item = this.currentItem;
    if (item != null && item.getState() < 410) {
      n = 1;
    }

    int m = this.deferredItem != null ? 1 : 0;
    if (this.queue != null) {
      return this.queue.size() + (m + n);
    }
    return m + n;
  }

  /**
   * Delivered on the posting thread, so pushItem runs on whichever thread changed the item state.
   */
  @Subscribe
  public void onEvtItemSent(EvtCpItemStChanged event) {
    ASlog.info(logTag, "drl pushTail item  StateType = " + event.getState());
    // ST_RECVED is queued whatever the type, while ST_RECV_END and ST_CANCELED are queued only
    // for supported types. An unsupported item still wakes the run loop, and other states are
    // ignored.
    if (event.getItem().getState() == CpStateType.ST_RECVED) {
      pushItem(event.getItem(), -1);
      return;
    }

    if (event.getItem().getState() != CpStateType.ST_RECV_END
        && event.getItem().getState() != CpStateType.ST_CANCELED) {
      return;
    }

    if (event.getItem().isSupportedType()) {
      pushItem(event.getItem(), -1);
    } else {
      synchronized (this.queue) {
        if (this.waiting) {
          this.waiting = false;
          this.queue.notify();
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvtTransEnd(EvtTransEnd event) {
    // Only an event with count 30 ends the transfer here; the EvtTransEnd(60) this engine posts at
    // the end of run does not.
    if (event.getCount() == 30) {
      this.setTransEnd();
    }
  }

  @Override
  public void run() {
    ASlog.info(logTag, "drl run");

    // The loop ends only by break or return: on an empty queue after the transfer has ended, on a
    // type-70 item while stopped, or from the wait when stopped.
    while (true) {
      currentItem = popItem();
      if (currentItem != null) {
        // Items of type 60 are held back until the transfer has ended.
        if (currentItem.getItemType() == 60 && !transEnded) {
          deferredItem = currentItem;
        } else if (!stopped || currentItem.isSupportedType()) {
          if (currentItem.getItemType() == 70) {
            if (stopped) {
              break;
            }
            // The launcher wait is skipped when LauncherInstance reports it as handled.
            if (!LauncherInstance.getInstance().isHandled()) {
              waitForLauncher();
            }
          }
          processItem(currentItem);
        }
      } else {
        if (stopped) {
          break;
        }
        if (!transEnded) {
          synchronized (queue) {
            waiting = true;
            // Looping re-checks both conditions, so a spurious wakeup waits again; after waking,
            // continue goes back to pop whatever arrived.
            while (waiting && !transEnded) {
              try {
                if (stopped) {
                  return;
                }
                queue.wait();
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            continue;
          }
        }
        // Reached only after the transfer has ended and the queue is empty. The held type-60 item
        // is restored last, after EvtWiFiRestore is posted, and then the thread ends, so items
        // queued after this point are not restored.
        if (deferredItem != null) {
          EventBus.getDefault().post(new EvtWiFiRestore());
          processItem(deferredItem);
          deferredItem = null;
        }
        try {
          sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        break;
      }
    }
    EventBus.getDefault().unregister(this);
    // When not stopped, the end event is both stored on the engine and posted.
    if (!stopped) {
      EvtTransEnd event = new EvtTransEnd(60);
      engine.setTransEndEvent(event);
      EventBus.getDefault().post(event);
    }
  }
  /**
   * Read by every restoreItem call when it builds the wrapper, so set it before the first item is
   * processed.
   */
  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /**
   * Starts the thread; as with any Thread, a second call throws IllegalThreadStateException.
   */
  public void startEngine() {
    super.start();
  }
}
