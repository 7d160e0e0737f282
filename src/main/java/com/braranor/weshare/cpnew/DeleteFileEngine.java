/*
 * Runs one background thread that deletes the files of items handed to enqueue. Items wait in a
 * FIFO list whose monitor also carries the wait/notify handshake: run takes the head or sleeps
 * while the list is empty, and insertItem wakes it. Each success posts an EvtFileDeleted, which
 * BackupEngine listens for. Every delete tries File.delete first and falls back to a root-backed
 * file wrapper.
 */
package com.braranor.weshare.cpnew;

import android.content.Context;

import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.weshare.cpnew.evt.EvtFileDeleted;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeleteFileEngine extends Thread {
    private final List<CpItem> deleteQueue = new ArrayList<>();
    private final CpEngineBase engine;
    private Context context;
    /**
     * Raised in takeNextItem in the same locked step as the removal, so hasDeleteTask still
     * reports work for an item that has already left the queue.
     */
    private volatile boolean running;
    /**
     * Cleared by insertItem when it notifies; run loops on it, so a wakeup that brings no item
     * sends it back to waiting.
     */
    private boolean waiting = false;
    private boolean stopped = false;

    public DeleteFileEngine(Context context, CpEngineBase engine) {
        super("DeleteFileEngine thread");
        this.context = context;
        this.engine = engine;
    }

    /**
     * Deletes depth-first and stops at the first entry that cannot be removed, leaving the rest in
     * place. A null, missing or plain-file argument counts as success. If listFiles returns null,
     * the directory itself is still attempted.
     */
    private boolean deleteDirectory(File dir) {
        if (dir == null
                || !dir.exists()
                || dir.isFile())
            return true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // an entry that is neither a file nor a directory counts as a failure
                boolean deleteResult = false;
                if (file.isFile())
                    deleteResult = deleteFile(file);
                else if (file.isDirectory())
                    deleteResult = deleteDirectory(file);
                if (!deleteResult)
                    return false;
            }
        }
        return deleteFile(dir);
    }

    private boolean deleteFile(File f) {
        boolean deleteResult = f.delete();
        if (!deleteResult){
            IRootFile rootFileWrapper = RootFileWrapper.createRootFile(context,f);
            deleteResult = rootFileWrapper.delete();
        }
        return deleteResult;

    }

    /**
     * A missing path counts as deleted, so a retry after a partial failure skips what is already
     * gone.
     */
    private boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists())
            return true;
        if (file.isFile())
            return deleteFile(file);
        else
            return deleteDirectory(file);
    }

    /**
     * Removes the folder holding path only if listing it succeeds and finds it empty. For example,
     * /sdcard/x/a.apk checks /sdcard/x. A path with no slash is ignored.
     */
    private void removeEmptyParent(String path){
        int top=path.lastIndexOf("/");
        if(top<0){
            return;
        }
        String parent = path.substring(0, top);

        File parentFile = new File(parent);
        if (parentFile.listFiles() != null && parentFile.listFiles().length == 0) {
            deletePath(parent);
        }
    }

    /**
     * Skips sub-files flagged saveOrgPath and stops at the first failure. Once an .apk is deleted
     * from an item with at most two sub-files, its emptied folder is removed too.
     */
    private boolean deleteSubFiles(CpItem item) {
        List<SubFile> subFiles = item.getSubFiles();
        if (subFiles == null)
            return true;
        for (SubFile file : subFiles) {
            if (file.isSaveOrgPath())
                continue;
            if (!deletePath(file.getFilePath()))
                return false;
            if(file.getFilePath().endsWith(".apk")&&subFiles.size()<=2){
                removeEmptyParent(file.getFilePath());
            }
        }
        return true;
    }

    /**
     * An item with nothing transferred is skipped; otherwise only sub-files flagged deleteWhenSent
     * are removed.
     */
    private boolean deleteItemFiles(CpItem item) {
        if (item == null || item.getTransferred() == 0)
            return true;
        List<SubFile> subFiles = item.getSubFiles();
        for (SubFile subFile : subFiles) {
            if (subFile.isDeleteWhenSent()) {
                if (!deletePath(subFile.getFilePath()))
                    return false;
            }
        }
        return true;
    }

    private CpItem takeNextItem() {
        synchronized (deleteQueue) {
            if (deleteQueue.isEmpty())
                return null;
            running = true;
            return deleteQueue.remove(0);
        }
    }

    /**
     * Only paused items lose files: CpEngineOld uses deleteItemFiles, and any other engine uses
     * deleteSubFiles. Any other item reports success with nothing removed.
     */
    private boolean processItem(CpItem item) {
        boolean ret = true;
        running = true;
        if (item.isPaused() && engine instanceof CpEngineOld) {
            ret = deleteItemFiles(item);
        } else if (item.isPaused()) {
            ret = deleteSubFiles(item);
        }
        running = false;
        return ret;
    }

    private void insertItem(CpItem item, int pos) {
        synchronized (deleteQueue) {
            if (pos >= 0)
                deleteQueue.add(pos, item);
            else
                deleteQueue.add(item);
            if (waiting) {
                waiting = false;
                deleteQueue.notify();
            }
        }
    }

    /**
     * running is read under the queue lock.
     */
    public boolean hasDeleteTask() {
        synchronized (deleteQueue) {
            if (running)
                return true;
            ASlog.debug("DeleteFileEngine","drl haveDeleteTask return is "+ (deleteQueue.size() > 0));
            return deleteQueue.size() > 0;
        }
    }

    public void startEngine() {
        setPriority(Thread.NORM_PRIORITY);
        super.start();
    }

    @Override
    public void run() {
        while (true) {
            ASlog.debug("DeleteFileEngine","drl run");
            final CpItem item = takeNextItem();
            if (item == null) {
                if (stopped)
                    return;
                synchronized (deleteQueue) {
                    waiting = true;
                    while (waiting) {
                        try {
                            if (!stopped){
                                ASlog.debug("DeleteFileEngine","drl run delCpItems.wait()");
                                deleteQueue.wait();
                            } else
                                return;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                continue;
            }

            // up to 20 attempts, two seconds apart
            int count = 20;
            // The sleeps add up to about 40 seconds. After the last failure the item is dropped
            // with no event, and each attempt rereads the item's paused flag.
            while (count-- > 0) {
                if (processItem(item)) {
                    EventBus.getDefault().post(new EvtFileDeleted(deleteQueue.size()));
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void enqueue(CpItem item) {
        this.insertItem(item, -1);
    }
}
