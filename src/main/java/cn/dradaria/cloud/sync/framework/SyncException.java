/*
 * Checked exception raised by sync steps such as building a push request, optionally wrapping its
 * cause.
 */
package cn.dradaria.cloud.sync.framework;

public class SyncException extends Exception {

    public SyncException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SyncException(String detailedMessage) {
        super(detailedMessage);
    }
}
