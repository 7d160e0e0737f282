/*
 * Checks a file against a Base64 signature using an embedded RSA public key. verify hashes the
 * whole file with SHA-256 through getDigest and renders the hash as hexadecimal text. It then
 * checks the signature over the bytes of that text with SHA1withRSA. Failures are logged and come
 * back as false from verify or null from getDigest; none is rethrown.
 */
package com.yunos.sdk.hotpatch.update.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class UpdateVerifier {
    public static final String JAR_EXTENSION = ".jar";

    public static final String SIGN_FILE_NAME = "sign";

    public static final String SO_EXTENSION = ".so";

    /**
     * Base64 of an X.509-encoded public key, decoded again on every verify call; it is the only
     * key that signatures are checked against.
     */
    private static String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhhkjSmfaUOZI5IByQJix2Dy/oiWCvR9z0uz3xqAIXoT922NYm6Ekp2+24Sx0OgIxk6xMLxMeLg1/UkKBXbh3D/4wf3B3sVQTsJs5qKDv6Ile5SjFE20Xu/fXqXVsCKm1sI2onx+r51e2zmW5BK6BCgX3IePgSAtZtEWghvgbXJfyk+N0Rv0gR26DY2sjSVXiWS4wv3SSbzvoly+7CErED+owSuFR0gF35cysYjiUf0XHeAemzFgGtcf6ZTOxUeppR5zY41QDhdDhAXEGhbpoyLrAjSSvpvF0NTurR8npgBozWIiJk4hCGyHVzYiaqJPhb2a20q+3zwciBbyHttkv+QIDAQAB";

    public static String getDigest(File file, String digestAlgorithm) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            FileChannel channel = inputStream.getChannel();
            // The file is memory-mapped read-only from offset 0 for file.length() bytes; a missing
            // file fails earlier, when the stream is opened, and the catch returns null.
            MappedByteBuffer buff = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
            md.update(buff);
            // Signum 1 makes the digest a non-negative number. %032x pads to at least 32 hex
            // digits, so a 16-byte MD5 digest whose first byte is zero still prints as 32 digits,
            // while SHA-256 gives longer text.
            BigInteger bi = new BigInteger(1, md.digest());
            return String.format("%032x", bi);
        } catch (Exception e) {
            LogHelper.e("", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogHelper.e("", e);
                }
            }
        }
        return null;
    }

    public boolean verify(File file, String sign) {
        // A null or empty signature is rejected before any file is read.
        if (sign == null || sign.length() == 0) {
            LogHelper.e("sign is null or empty");
            return false;
        }
        LogHelper.v("sign: " + sign);
        boolean verifyResult = false;
        String digest = getDigest(file, "SHA-256");
        LogHelper.v(" digest: " + digest);
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            if (publicKey != null) {
                Signature signature = Signature.getInstance("SHA1WithRSA");
                signature.initVerify(publicKey);
                // The signed message is the hex text encoded in the platform default charset, not
                // the raw digest bytes. If getDigest returned null, this line throws
                // NullPointerException, which the last catch turns into false.
                signature.update(digest.getBytes());
                // Malformed Base64 in sign makes decode throw IllegalArgumentException, which the
                // final catch also reports as false.
                verifyResult = signature.verify(Base64.decode(sign, Base64.DEFAULT));
                LogHelper.i("Signature verify : " + verifyResult);
            }
        } catch (NoSuchAlgorithmException e) {
            LogHelper.e("", e);
        } catch (InvalidKeySpecException e2) {
            LogHelper.e("", e2);
        } catch (InvalidKeyException e3) {
            LogHelper.e("", e3);
        } catch (SignatureException e4) {
            LogHelper.e("", e4);
        } catch (Exception e5) {
            LogHelper.e("", e5);
        }
        return verifyResult;
    }
}
