/*
 * Computes a keyed HMAC over a message and returns it as lowercase hexadecimal; hmacSha256 is the
 * public entry and fixes the algorithm to HmacSHA256. Both key and message are encoded as UTF-8.
 * Any checked or runtime failure, such as an unknown algorithm or a null argument, is rethrown as
 * a RuntimeException.
 */
package com.talletia.zcloud.space.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmcUtil {
    private static String computeHmacHex(String secret, String message, String algorithm) {
        try {
            // 获取key和data的bytes
            byte[] bytesKey = secret.getBytes("UTF-8");
            SecretKeySpec secretKey = new SecretKeySpec(bytesKey, algorithm);

            Mac mac = Mac.getInstance(algorithm);
            mac.init(secretKey);

            // 返回的还是数字
            byte[] hashBytes = mac.doFinal(message.getBytes("UTF-8"));
            byte[] hexArray = {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f'
            };
            // 返回的字符串：HEX格式的，仅字符串：0601aab7eb676c2f981c775cd16f9679ea721c34b43dd86b09084389888d7e35
            byte[] hexChars = new byte[hashBytes.length * 2];
            // Each byte is masked to 0–255, then its high nibble and low nibble index the digit
            // table, so n bytes yield 2n characters; for example, 0xAB becomes "ab".
            for (int j = 0; j < hashBytes.length; j++) {
                int v = hashBytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public static String hmacSha256(String key, String data) {
        String base64 = computeHmacHex(key, data, "HmacSHA256");
        return base64;
    }
}
