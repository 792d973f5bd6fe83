// Stand-in for the APK expansion downloader library's Helpers: expansion file name and existence check.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static boolean doesFileExistIgnoreSize(Context context, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        return new File(dir, fileName).exists();
    }
}
