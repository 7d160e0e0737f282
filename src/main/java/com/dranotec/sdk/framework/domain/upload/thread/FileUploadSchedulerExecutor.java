package com.dranotec.sdk.framework.domain.upload.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUploadSchedulerExecutor {

    private ThreadPoolExecutor mUploadExecutor;

    /**
     * init must be called first; until then the executor field is null and this throws
     * NullPointerException.
     */
    public void execute(Runnable runnable) {
        mUploadExecutor.execute(runnable);
    }

    public void init(int coreSize, int maxSize, int time, TimeUnit unit ) {
        // Caller-sized pool with an unbounded queue, so extra uploads wait in line and are never
        // rejected.
        mUploadExecutor = new ThreadPoolExecutor(coreSize, maxSize,
                time, unit, new LinkedBlockingQueue<Runnable>());
    }

    public void remove(Runnable runnable) {
        mUploadExecutor.remove(runnable);
    }

    public void shutdown() {
        mUploadExecutor.shutdown();
    }
}
