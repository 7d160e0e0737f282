package org.nanohttpd.protocols.http.threading;

import fi.iki.elonen.NanoHTTPD.AsyncRunner;
import fi.iki.elonen.NanoHTTPD.ClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for nanohttpd 3's pooled async runner: runs each connection on a pooled thread and
 * keeps the list of open connections.
 */
public class PooledAsyncRunner implements AsyncRunner {
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "NanoHttpd Request Processor");
        t.setDaemon(true);
        return t;
    });
    private final List<ClientHandler> running = Collections.synchronizedList(new ArrayList<>());

    public List<ClientHandler> getRunning() {
        return running;
    }

    @Override
    public void closeAll() {
        for (ClientHandler c : new ArrayList<>(running)) c.close();
    }

    @Override
    public void closed(ClientHandler clientHandler) {
        running.remove(clientHandler);
    }

    @Override
    public void exec(ClientHandler clientHandler) {
        running.add(clientHandler);
        pool.execute(clientHandler);
    }
}
