/*
 * Holds the broadcast action and the intent-extra keys that PushShowDialogReceiver reads;
 * PUSH_TYPE_STORAGE_INSUFFICIENT is the only push type its switch acts on.
 */
package com.talletia.cloud.localpush;

public class PushContants {

    public static final String ACTION_SHOW_PUSH_DIALOG = "com.talletia.ume.ACTION_SHOW_PUSH_DIALOG";
    public static final String FLAG_ZTE_AUTH_TOKEN = "key_zte_auth_token";

    public static final String FLAG_PUSH_TYPE = "push_type";

    public static final String FLAG_USED_SPACE = "key_used_space";
    public static final String FLAG_TOTAL_SPACE = "key_total_space";
    public static final String FLAG_NEED_SPACE = "key_need_space";

    public static final String PUSH_TYPE_STORAGE_INSUFFICIENT = "alert_storage_insufficient";
}
