/* Stand-in for the Play expansion-file helpers (com.google.android.vending.expansion.downloader),
 * which no registry here serves: the expansion file's name, as main|patch.<version>.<package>.obb. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }
}
