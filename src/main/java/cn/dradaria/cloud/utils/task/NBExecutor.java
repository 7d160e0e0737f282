package cn.dradaria.cloud.utils.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two shared pools: the long pool for slow work (transfers, server calls), the short pool for
 * quick loads, so slow work never holds up the quick.
 */
public class NBExecutor implements Executor {
    private static NBExecutor sLongPool;
    private static NBExecutor sShortPool;
    private final ExecutorService mService;

    private NBExecutor(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        mService = Executors.newFixedThreadPool(threads, new ThreadFactory() {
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
            sLongPool = new NBExecutor("nb-long", 4);
        }
        return sLongPool;
    }

    public static synchronized NBExecutor getShortPool() {
        if (sShortPool == null) {
            sShortPool = new NBExecutor("nb-short", 2);
        }
        return sShortPool;
    }

    @Override
    public void execute(Runnable command) {
        mService.execute(command);
    }
}
