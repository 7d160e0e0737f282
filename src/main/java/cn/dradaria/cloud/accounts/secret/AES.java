package cn.dradaria.cloud.accounts.secret;

import cn.dradaria.cloud.accounts.utils.AesCbc128;

import java.security.GeneralSecurityException;

/**
 * AES/CBC/PKCS5 of a text with a text key and iv, as hex (AesCbc128).
 */
public class AES {
    public static String encrypt(String key, String iv, String data) {
        try {
            return new AesCbc128().encryptToHex(key, iv, data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
