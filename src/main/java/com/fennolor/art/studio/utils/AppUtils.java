package com.fennolor.art.studio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Locale;

/**
 * The app's shared helpers.
 */
public class AppUtils {

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "written / total" in KB or MB, e.g. "1.5 MB / 3.0 MB"; the total is left out when unknown. */
    public static String formatProgress(float written, float total) {
        return total > 0 ? formatSize(written) + " / " + formatSize(total) : formatSize(written);
    }

    private static String formatSize(float bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024 * 1024));
        }
        return String.format(Locale.US, "%.1f KB", bytes / 1024);
    }

    /**
     * After a pack is unpacked into targetDir under parentDir: removes the archive, and lifts the
     * files up when the archive held them in one folder of its own.
     */
    public static void handleExtractedFiles(File targetDir, String parentDir) {
        new File(parentDir, targetDir.getName() + ".io").delete();
        File[] children = targetDir.listFiles();
        if (children != null && children.length == 1 && children[0].isDirectory()) {
            File nested = children[0];
            File[] files = nested.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.renameTo(new File(targetDir, file.getName()));
                }
            }
            nested.delete();
        }
    }
}
