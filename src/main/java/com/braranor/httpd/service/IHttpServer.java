/*
 * Control interface HttpdService holds for either server: stop it, check it is running, count its
 * open connections.
 */
package com.braranor.httpd.service;

public interface IHttpServer {
    void stop();

    boolean isRunning();

    int getOpenConnections();
}
