// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// Util: the SDK level (a), the user agent, the storage permission check for local files and the
// content type of a URI or file name (0 DASH, 1 SmoothStreaming, 2 HLS, 3 other).
package com.google.android.exoplayer2.h;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.Locale;

public class u {

    public static final int a = Build.VERSION.SDK_INT;

    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/stand-in";
    }

    /**
     * Asks for the storage permission when a file URI cannot be read yet; returns whether it asked.
     */
    public static boolean a(Activity activity, Uri... uris) {
        // Asks only when the permission is missing and a file URI cannot be read, where ExoPlayer
        // asks for any local file URI while the permission is missing.
        if (a < 23 || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        for (Uri uri : uris) {
            if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).canRead()) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return true;
            }
        }
        return false;
    }

    public static int b(Uri uri) {
        String path = uri.getPath();
        return path == null ? 3 : i(path);
    }

    public static int i(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.contains(".ism/manifest")
                || name.contains(".isml/manifest")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
