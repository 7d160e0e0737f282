/*
 * Creates threads named upload-file-pools-Thread-N, where N starts at 0 and goes up by one with
 * each newThread call.
 */
package com.dranotec.sdk.framework.domain.upload.thread;

import java.util.concurrent.ThreadFactory;

public class MyThreadFactory implements ThreadFactory {

    private static final String poolTag = "upload-file-pools";
    private int counter;

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, poolTag+"-Thread-" + counter);
        counter++;
        return thread;
    }
}
