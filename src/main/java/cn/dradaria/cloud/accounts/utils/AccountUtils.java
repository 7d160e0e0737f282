/*
 * Masks emails and phone numbers by replacing middle characters with asterisks; empty input gives
 * null.
 */
package cn.dradaria.cloud.accounts.utils;

import android.text.TextUtils;

public class AccountUtils {

    public static String maskEmail(String email) {
        if(TextUtils.isEmpty(email)) {
            return null;
        }
        int atIndex = email.indexOf("@");
        // With no at sign, or with one at position 0, the address comes back unmasked.
        if(atIndex<=0) {
            return email;
        }
        String result = null;
        if(atIndex<=2) {
            String starStr = repeat("*", atIndex);
            result = starStr + email.substring(atIndex, email.length());
        } else {
            int pIndex = atIndex/3;
            String s1 = email.substring(0, pIndex);
            String s2 = repeat("*", atIndex - pIndex*2);
            String s3 = email.substring(atIndex - pIndex, email.length());
            result = s1 + s2 + s3;
        }
        return result;
    }

    public static String maskPhone(String phone) {
        if(TextUtils.isEmpty(phone)) {
            return null;
        }
        int length = phone.length();
        // Keeps all but the last eight characters, stars the next four and keeps the last four, so
        // 12345678901 becomes 123****8901; shorter numbers give null.
        if(length>=11) {
            String s1 = phone.substring(0,length-8);
            String s2 = "****";
            String s3 = phone.substring(length-4, length);
            return s1+s2+s3;
        }
        return null;
    }

    private static String repeat(String str, int times) {
        String s ="";
        for(int i=0;i<times;i++){
            s += str;
        }
        return s;
    }
}
