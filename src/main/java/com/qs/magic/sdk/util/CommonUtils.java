package com.qs.magic.sdk.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Checks, download folders, device ids and the channel notification.
 */
public class CommonUtils {
    /**
     * Serves as both the channel's id and its name.
     */
    private static final String CHANNEL_1 = "magic_channel_1";

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** The folder that downloads for dir go to, on the external storage. */
    public static String getDownLoadPath(String dir) {
        return new File(Environment.getExternalStorageDirectory(), dir).getAbsolutePath();
    }

    /** The downloaded file name in dir's download folder, or null when it is not there. */
    public static File checkFileExit(String dir, String name) {
        // Only exists() is checked, so a folder of that name counts as found too.
        File file = new File(getDownLoadPath(dir), name);
        return file.exists() ? file : null;
    }

    /** An id made from the device's build facts, the same on each call without any permission. */
    public static String getPesudoDeviceId(Context context) {
        // String.hashCode is fixed for the same text, so the id repeats across calls. Two devices
        // with equal build facts get equal ids.
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        // Each int hash is sign-extended to a long, so the upper 32 bits of each UUID half are all
        // zeros or all ones.
        return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getAndroidId(Context context) {
        // Null when the setting has no value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Tells that the app's APK is ready; tapping the notification starts its install. */
    public static void showChannel1Notification(Activity activity, String id, String title, String slogen,
                                                String packageName, File apkFile) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating the same channel again does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_1, CHANNEL_1,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The request code comes from id's hash, so each app keeps its own PendingIntent and a
        // repeat updates it. id must not be null.
        PendingIntent install = PendingIntent.getActivity(activity, id.hashCode(),
                AppUtil.getInstallIntent(activity, apkFile),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_1)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(slogen)
                .setContentIntent(install)
                .setAutoCancel(true);
        // The tag plus id's hash names the notification, so a second call for the same pair
        // replaces it.
        manager.notify(packageName, id.hashCode(), builder.build());
    }
}
