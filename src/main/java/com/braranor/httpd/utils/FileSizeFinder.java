/*
 * A fork/join task that sums the byte length of a file, or of every file under a folder. Files
 * directly in a folder are added in place, and each subfolder becomes a child task. All children
 * are forked together with invokeAll and their joined results are added to the total. Typically
 * started with pool.invoke(new FileSizeFinder(dir)) on a ForkJoinPool.
 */
package com.braranor.httpd.utils;

import android.annotation.TargetApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.RecursiveTask;

@TargetApi(21)
public class FileSizeFinder extends RecursiveTask<Long> {
    private final String tag = "FileSizeFinder";
    final File root;
    public FileSizeFinder(File root) {
        this.root = root;
    }
    @TargetApi(21)
    @Override
    public Long compute() {
        if (root.isFile()) {
            return root.length();
        }
        long total = 0L;
        File[] list = root.listFiles();
        // A root that doesn't exist or can't be listed counts as 0 bytes.
        if (list == null)
            return total;
        List<FileSizeFinder> taskList = new ArrayList<FileSizeFinder>();
        for (File f: list) {
            if (f.isFile()) {
                total += f.length();
            } else {
                FileSizeFinder task = new FileSizeFinder(f);
                taskList.add(task);
            }
        }
        Collection<FileSizeFinder> result = invokeAll(taskList);
        for (FileSizeFinder t : result) {
            total += t.join();
        }
        return total;
    }
}
