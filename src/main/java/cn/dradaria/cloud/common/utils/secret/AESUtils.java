/*
 * Decrypts hex-encoded AES/CBC/PKCS5 ciphertext with a key and IV taken from the strings' bytes in
 * the default charset. Any exception is printed and turns into a null result. hexToBytes does the
 * hex decoding.
 */
package cn.dradaria.cloud.common.utils.secret;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    public static String decrypt(String content, String secretKey, String iv) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            // The key string's byte length must be 16, 24 or 32 and the IV's 16; other lengths
            // throw, and the result is null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] bytes = cipher.doFinal(hexToBytes(content));
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two characters make each byte, and an odd trailing character is ignored: "4a7" gives one
     * byte, 0x4a. A non-hex character gives -1 from Character.digit, and the mask turns that into
     * 0xf, so "zz" decodes to 0xFF without error.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((byte) (Character.digit(hex.charAt(2 * i), 16) & 0xf) << 4 | (byte) (Character.digit(hex.charAt(2 * i + 1), 16) & 0xf));
        }
        return bytes;
    }
}
