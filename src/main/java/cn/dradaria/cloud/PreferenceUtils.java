/*
 * Reads and writes booleans whose key and value are both stored encrypted in the
 * cloud_backup_config preferences.
 */
package cn.dradaria.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.util.AesUtils;

public class PreferenceUtils {
    public static boolean getEncryptedBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences sp = ctx.getSharedPreferences("cloud_backup_config", Context.MODE_PRIVATE);
        String encrypted = AesUtils.encrypt(key, ctx);
        // A missing key falls back to the encrypted default, which decrypts back to defValue. Any
        // decrypted text other than true, ignoring case, reads as false.
        return Boolean.parseBoolean(AesUtils.decrypt(sp.getString(encrypted, AesUtils.encrypt("" + defValue, ctx)), ctx));
    }

    public static void putEncryptedBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences("cloud_backup_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(AesUtils.encrypt(key, ctx), AesUtils.encrypt("" + value, ctx));
        editor.commit();
    }
}
