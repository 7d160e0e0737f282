/*
 * Pairs a remote controller with a package name and a token from a static counter, so each record
 * created in the process gets the next number in sequence.
 */
package cn.dradaria.databackup.newsolution.engine;

import cn.dradaria.databackup.newsolution.aidl.IBackupController;

public class ServiceRecord {

    private IBackupController controller;
    private String packageName;
    private int token;
    
    private static int tokenCounter;

    public ServiceRecord(IBackupController controller, String packageName) {

        this.controller = controller;
        this.packageName = packageName;
        
        // Pre-increment makes the first token 1. The counter is static and never reset, so tokens
        // are not reused across refreshes.
        token = ++tokenCounter;
    }

    public IBackupController getController() {
        return controller;
    }

    public String getPackageName() {
        return packageName;
    }
    
    public int getToken() {
    	return token;
    }
}
