/*
 * Signs a request parameter map by adding a Time field in seconds and a Sign field holding the
 * uppercase hex MD5 of the sorted parameters followed by an app key. signParams copies the map
 * into key-to-value-list form, genSign concatenates key=value pairs in sorted key and value order,
 * md5Encode hashes the string's UTF-8 bytes, and bytesToHex renders the digest.
 */
package com.talletia.cloud.backup.presenter;

import com.braranor.log.ASlog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NubiaAppStoreApiSignUtil {

    /** 增量接口加签 */
    private static final int SIGN_TYPE_INCREMENT = 1;

    /**
     * 增量接口参数加签
     */
    public static void signParams(Map<String, String> paramMap) {
        // Time is added before signing so it is part of the signed string; an existing Time value
        // is replaced.
        paramMap.put("Time", (int) (System.currentTimeMillis() / 1000) + "");

        // A Map holds one value per key, so every list built here has exactly one element.
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        Set entryset = paramMap.entrySet();
        Iterator<Map.Entry<String, String>> entryit = entryset.iterator();
        while (entryit.hasNext()) {
            Map.Entry<String, String> entry = entryit.next();
            String key = entry.getKey();
            if (!map.containsKey(key)) {
                map.put(entry.getKey(), new ArrayList<String>());
            }
            map.get(key).add(entry.getValue());
        }
        String sign = genSign(map.keySet().toArray(new String[map.keySet().size()]), map, null, SIGN_TYPE_INCREMENT);
        paramMap.put("Sign",sign);
    }


    /**
     * 生成签名
     *
     * @param signType 1:增量接口加签; 2:全量接口加签
     */

    private static String genSign(String[] keys, Map<String, List<String>> params, StringBuffer buf, int signType) {
        // Keys sort in natural String order, where uppercase letters come before lowercase.
        // Example: parameters a=1, b=2 and Time=100 give Time=100a=1b=2 followed by the app key
        // before hashing.
        Arrays.sort(keys);
        if (buf == null) buf = new StringBuffer();
        for (String key : keys) {
            joinValues(buf, key, params == null ? null : params.get(key).toArray(new String[params.get(key).size()]));
        }
        // Type 1 appends the app key and type 2 appends nothing; a Throwable during hashing is
        // logged and null is returned.
        if (signType == SIGN_TYPE_INCREMENT) {//增量接口
            String AppKey = "YOUR_APP_KEY";
            buf.append(AppKey);
        } else if (signType == 2) {//全量接口
            buf.append("");
        }
        String sign = null;
        try {
            sign = NubiaAppStoreApiSignUtil.md5Encode(buf.toString(), "utf-8");
        } catch (Throwable e) {
            ASlog.d("NubiaAppStoreApiSignUtil","genSign() " + e.getMessage());
        }

        return sign;
    }

    private static void joinValues(StringBuffer buf, String key, String[] values) {
        if (values == null) {
            return;
        }
        // Values are sorted per key, and each pair joins the string as key=value with no separator
        // between pairs.
        Arrays.sort(values);
        for (String value : values) {
            buf.append(joinPair(key, value));
        }

    }

    private static String joinPair(String key, String value) {
        return key + "=" + value;
    }

    private static String md5Encode(String password, String charset) {

        String passwordMd5 = null;
        try {
            passwordMd5 = new String(password);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset falls back to the platform default encoding.
            if (charset == null || "".equals(charset)) {
                passwordMd5 = bytesToHex(md.digest(passwordMd5.getBytes()));
            } else {
                passwordMd5 = bytesToHex(md.digest(passwordMd5.getBytes(charset)));
            }
        } catch (Exception e) {
            ASlog.d("NubiaAppStoreApiSignUtil","genMD5Encode() " + e.getMessage());
        }

        return passwordMd5;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5StrBuff = new StringBuffer();
        String str = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255 before conversion, and
            // single-digit results get a leading zero so each byte yields two characters. Example:
            // byte -1 gives FF and byte 10 gives 0A.
            str = Integer.toHexString(0xFF & bytes[i]);
            str = str.toUpperCase();
            if (str.length() == 1) {
                md5StrBuff.append("0" + str);
            } else {
                md5StrBuff.append(str);
            }
        }
        return md5StrBuff.toString();
    }

}
