/*
 * Runs once when the app process starts: it reads the stored environment string and initializes
 * the native client with that value and logging turned off.
 */
package cn.dradaria.cloud.ali;

import android.app.Application;
import android.util.Log;

import cn.dradaria.cloud.ali.util.UserPreferences;

public class ALiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("nubiaCloud", "ALiApplication onCreate");
        String envStr = UserPreferences.getInstance(this).getEnvStr();
        // Passing false takes the short argument list without logging flags and also sets
        // TobInitializer's debug flag to false.
        NativeClientInitializer.getInstance(this).init(envStr, false);
    }

}
