package cn.dradaria.cloud.utils.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two shared pools: the long pool for slow work (transfers, server calls), the short pool for
 * quick loads, so slow work never holds up the quick. Threads are added as work arrives, so a
 * call blocked on the network never holds up the next task; idle threads end after a minute.
 */
public class NBExecutor implements Executor {
    private static NBExecutor sLongPool;
    private static NBExecutor sShortPool;
    private final ExecutorService mService;

    private NBExecutor(final String name) {
        final AtomicInteger count = new AtomicInteger();
        mService = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized NBExecutor getLongPool() {
        if (sLongPool == null) {
            sLongPool = new NBExecutor("nb-long");
        }
        return sLongPool;
    }

    public static synchronized NBExecutor getShortPool() {
        if (sShortPool == null) {
            sShortPool = new NBExecutor("nb-short");
        }
        return sShortPool;
    }

    @Override
    public void execute(Runnable command) {
        mService.execute(command);
    }
}
