/*
 * Builds one notification for the app from a fastjson config, using a default for each key that is
 * missing. On Android O and later it fetches the NotificationManager on first use and creates a
 * channel whose id is the package name. Static fields keep both the manager and the channel across
 * calls, so after the first successful creation later calls skip that step. Before O it uses the
 * builder that takes no channel. The title defaults to the app label, a tap opens
 * PandoraEntryActivity, and any failure is printed and returns null. getBooleanValue and getString
 * supply the defaults.
 */
package com.velrotor.hdgqv2.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntryActivity;

public class NotificationUtil {

    private static final String NOTIFICATION_CHANNEL_NAME = "AMapBackgroundLocation";
    /**
     * Set only after createNotificationChannel returns, so a failed attempt is tried again on the
     * next call; once set, later lightColor, enableLights and showBadge values have no effect.
     */
    private static boolean isCreatedChannel = false;

    public static final int NOTIFY_ID = 2024;
    private static NotificationManager notificationManager = null;
    public static Notification buildNotification(final Context context, JSONObject config){
        Notification notification = null;
        try {
            Context applicationContext = context.getApplicationContext();
            Notification.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O上对Notification进行了修改，如果设置的targetSDKVersion>=26建议使用此种方式创建通知
                if (null == notificationManager) {
                    notificationManager = (NotificationManager)applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                String packageName = applicationContext.getPackageName();
                if (!isCreatedChannel) {
                    // The channel id is the package name, and the builder below passes the same
                    // id, so the two must stay equal.
                    NotificationChannel notificationChannel = new NotificationChannel(packageName,NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(getBooleanValue(config,"enableLights", true));//闪光
                    // Color.parseColor throws IllegalArgumentException for an unparsable string;
                    // the outer catch then makes the whole method return null.
                    notificationChannel.setLightColor(Color.parseColor(getString(config,"lightColor", "#0000FF")));
                    notificationChannel.setShowBadge(getBooleanValue(config,"showBadge", true));
                    notificationManager.createNotificationChannel(notificationChannel);
                    isCreatedChannel = true;
                }
                builder = new Notification.Builder(applicationContext, packageName);
            } else {
                builder = new Notification.Builder(applicationContext);
            }

            // Kept when the package lookup or the label lookup fails; in that case the icon stays
            // 0.
            String appName = "应用";
            int icon = 0;
            try {
                PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                icon = packageInfo.applicationInfo.icon;
                int labelRes = packageInfo.applicationInfo.labelRes;
                // A labelRes of 0 makes getString throw Resources.NotFoundException, which the
                // catch below absorbs, so appName keeps its fallback.
                appName = applicationContext.getResources().getString(labelRes);

            } catch (Exception e) {
                e.printStackTrace();
            }
            String title = getString(config,"contentTitle", appName);
            String text = getString(config,"contentText","正在后台运行");

            builder.setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis());

            Intent intent = new Intent(context,PandoraEntryActivity.class);
            // With request code 0 and no flags, every call asks for a PendingIntent with the same
            // identity and the same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            //设置通知栏点击意图
            builder.setContentIntent(pendingIntent);

            notification = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }


    /**
     * Returns the empty string when any step throws, unlike buildNotification, which falls back to
     * a fixed label.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            int labelRes = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * The default is used only when json is null or the key is absent; a key that is present but
     * holds null gives false from fastjson, not the default.
     */
    public static boolean getBooleanValue(JSONObject json, String key, boolean defaultVal){
        if(json != null && json.containsKey(key)){
            return json.getBooleanValue(key);
        }
        return defaultVal;
    }

    /**
     * A key that is present but holds null returns null, not the default, so a null contentTitle
     * reaches setContentTitle.
     */
    public static String getString(JSONObject json, String key, String defaultVal){
        if(json != null && json.containsKey(key)){
            return json.getString(key);
        }
        return defaultVal;
    }



}
