package com.dradaria.reyun.utils.rsa;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of event payloads with a 128-bit session key, and the server's public keys by version.
 */
public class AES {
    private static final Map<Integer, byte[]> keys = new HashMap<>();
    private static int requestedVersion;

    /** A new random key, as Base64 text. */
    public static String generateKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /** Null when the payload cannot be encrypted with the key. */
    public static byte[] encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The public key kept for the version, a placeholder starting with 0 when none is kept yet. */
    public static synchronized byte[] loadKey(int version) {
        requestedVersion = version;
        byte[] key = keys.get(version);
        return key != null ? key : new byte[]{0};
    }

    /** Keeps the key under the version last looked up. */
    public static synchronized void saveKey(String pubKey) {
        keys.put(requestedVersion, Base64.decode(pubKey, Base64.DEFAULT));
    }

    public static synchronized void removeKey(int version) {
        keys.remove(version);
    }
}
