/*
 * Checked exception that carries an optional message and a fixed serial version identifier.
 */
package cn.dradaria.cloud.usercenter.importData;

public class CancelException extends Exception {

    private static final long serialVersionUID = -5797916201411797872L;

    public CancelException() {
        super();
    }

    public CancelException(String msg) {
        super(msg);
    }

}
