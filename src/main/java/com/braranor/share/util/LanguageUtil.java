/*
 * Adjusts user-visible strings for Chinese locales. When ASconstant.wifiNamingEnabled is on and
 * the configuration locale's language ends with "zh", every "WLAN" in the text becomes "Wi-Fi".
 */
package com.braranor.share.util;

import android.content.Context;

import com.braranor.share.constant.ASconstant;

import java.util.Locale;

public class LanguageUtil {
    public static boolean isChineseLocale(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // getLanguage gives only the language part, so any Chinese locale matches, for example
        // both zh_CN and zh_TW.
        return language.endsWith("zh");  
    }

    // when the flag is set and the locale is Chinese, "WLAN" in the text is replaced by "Wi-Fi"
    public static String replaceWlanForChinese (Context context, String text) {
        if (!ASconstant.wifiNamingEnabled) {
            return text;
        }
        if (isChineseLocale(context)) {
            return text.replace("WLAN", "Wi-Fi");
        } else {
            return text;
        }
    }

    /**
     * A null context returns an empty string instead of throwing. Otherwise the resource string
     * goes through the same WLAN replacement.
     */
    public static String getLocalizedString(Context context, int resourceId) {
        if (context == null) {
            return "";
        }

        return replaceWlanForChinese(context, context.getString(resourceId));
    }
}
