/*
 * Process-wide switches held in static fields that any caller can read or change.
 * isCricketOperator is fixed at class load, while isSpecialUser combines a stored preference with
 * offlineMode.
 */
package com.braranor.share.constant;

import com.braranor.share.db.ASsharedPre;
import com.util.Utils;

public final class ASconstant {

    /**
     * Evaluated once when the class loads; equals is called on the literal, so a missing property
     * gives false.
     */
    public static final boolean isCricketOperator = ASconstant.isZteCricket();

    private static boolean isZteCricket() {
        return "CRICKET".equals(Utils.getSystemProperty("ZTE_OPERATOR_NAME"));
    }

    // True when the stored test contact matches, otherwise follows offlineMode
    public static boolean isSpecialUser() {
        // With no stored value getTestContact returns 0, which does not equal testContactId 2, so
        // only a stored 2 gives true here without offlineMode.
        if (ASsharedPre.getTestContact() == ASsharedPre.testContactId) {
            return true;
        }
        return offlineMode;
    }

    public static boolean testMode;
    public static boolean offlineMode = false;
    public static boolean cacheEnabled;
    public static boolean forceUpdate;
    public static boolean enabled = true;
    public static boolean debugEnabled;
    public static int protocolVersion = 22;
    public static boolean isCarrierBuild;
    public static boolean isZeroUpDemo;
    public static boolean useRootFileAccess;
    public static boolean wifiNamingEnabled;
}
