/*
 * Computes MD5 digests of strings, byte arrays and streams, either as raw bytes or, for strings,
 * as lowercase hex text. The stream and byte variants share getDigest, and updateDigest feeds a
 * stream into any digest in fixed-size chunks.
 */
package com.dranotec.sdk.common;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final int STREAM_BUFFER_LENGTH = 1024;

    public static String getMD5(String str) {
        // A null or empty input gives "" instead of the hash of an empty string.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(str.getBytes("UTF-8"));
        } catch (Exception e) {
        }

        // md5 stays null only if getInstance threw, because the empty catch swallowed it; the
        // method then returns "".
        if (md5 == null) {
            return "";
        }
        byte[] md5Byte = md5.digest();

        StringBuilder sb = new StringBuilder();
        for (byte b : md5Byte) {
            // Bytes below 0x10 give a single hex digit, so a zero is added, for example 0x0a
            // becomes "0a"; this keeps the result at 32 characters.
            if (Integer.toHexString(0xff & b).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xff & b));
            } else {
                sb.append(Integer.toHexString(0xff & b));
            }
        }
        return sb.toString();
    }

    //=======================================================================================================
    // 通过MD5算法，获取摘要
    //=======================================================================================================
    public static byte[] md5(String data) {
        // Encodes with the platform default charset, unlike getMD5, which uses UTF-8, so non-ASCII
        // text can hash differently between the two.
        return md5(data.getBytes());
    }


    /**
     * Reads up to 1024 bytes at a time until read returns -1, updating the given digest in place
     * and returning it; the stream is left open.
     */
    public static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
        int read = data.read(buffer, 0, STREAM_BUFFER_LENGTH);

        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, STREAM_BUFFER_LENGTH);
        }

        return digest;
    }

    public static byte[] md5(byte[] data) {
        MessageDigest digest;
        try {
            digest = getDigest("MD5");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // An unavailable algorithm gives null here, while the stream overload throws instead.
            return null;
        }
    }

    public static byte[] md5(InputStream data) throws NoSuchAlgorithmException, IOException {
        return updateDigest(getDigest("MD5"), data).digest();
    }

    public static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }
}
