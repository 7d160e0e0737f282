package androidx.multidex;

import android.content.Context;

/** Stand-in for AndroidX multidex's MultiDex: the platform (API 21+) loads every dex itself. */
public class MultiDex {
    public static void install(Context context) {
    }
}
