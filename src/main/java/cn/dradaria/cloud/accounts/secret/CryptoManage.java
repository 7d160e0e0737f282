/*
 * Encrypts strings through the AES helper with the shared static key.
 */
package cn.dradaria.cloud.accounts.secret;

import android.text.TextUtils;

public class CryptoManage {
    public static String key = "";

    public static String encrypt(String data) {
        String encryptStr = data;
        // With a null or empty key, the input is returned unchanged, even when it is null.
        if (!TextUtils.isEmpty(key)) {
            encryptStr = AES.encrypt(key, "abcdefgh12345678", data);
        }
        return encryptStr;
    }
}
