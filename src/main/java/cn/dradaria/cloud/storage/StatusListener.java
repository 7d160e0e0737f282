/*
 * Callback contract for a status code with position and length for one data item, plus a signal
 * that work has gone idle.
 */
package cn.dradaria.cloud.storage;

public interface StatusListener<DATA> {
    void onStatus(int status, long pos, long length, DATA data);

    void onIdle();
}
