package com.qs.magic.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Installed apps: whether one is there, opening it, and handing an APK to the installer.
 */
public class AppUtil {
    /** The manifest's file provider, through which the installer reads the APK. */
    private static final String FILE_PROVIDER = ".utilcode.fileprovider";
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * A null or empty name is false without asking the package manager. Any other name is true
     * only if getPackageInfo finds it.
     */
    public static boolean isAppInstall(Context context, String packageName) {
        if (CommonUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's launcher activity; false when it has none. */
    public static boolean openOtherApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets a context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void openFile(Context context, File file) {
        context.startActivity(getInstallIntent(context, file));
    }

    static Intent getInstallIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the app's package plus ".utilcode.fileprovider". It must match a
        // provider in the manifest, and the file must lie under that provider's roots, or
        // getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, file),
                APK_MIME_TYPE);
        // The read grant lets the installer open the content URI. NEW_TASK lets the intent be
        // started from a notification or a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
