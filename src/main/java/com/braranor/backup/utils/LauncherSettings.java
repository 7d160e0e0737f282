package com.braranor.backup.utils;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherSettings {
    public static String vendorAuthority = "com.talletia.mifavor.launcher.settings".intern();
    public static String launcher3Authority = "com.android.launcher3.settings".intern();

    public static int defaultRows = 4;
    public static int defaultCols = 5;

    public static final class Favorites implements BaseColumns {
        /**
         * Both URIs are built once at class init, so later changes to the authority fields do not
         * reach them.
         */
        public static final Uri
            vendorContentUri = Uri.parse("content://" + LauncherSettings.vendorAuthority + "/favorites"),
            launcher3ContentUri = Uri.parse("content://" + LauncherSettings.launcher3Authority + "/favorites");
    }

}
