/*
 * Shows push messages as notifications and asks the user, once, to turn notifications on.
 * checkNotificationOnlyFirst shares a stored flag with GlobalSimpleSP: if notifications are off
 * and the flag is still true, it shows a dialog whose button opens the notification settings.
 * pushNotify creates the channel on Android O and later, then posts a notification whose tap
 * reopens MainActivity with the NotifyMessage attached.
 */
package com.briverex.lender.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briverex.lender.activity.MainActivity;
import com.briverex.lender.database.GlobalSimpleSP;
import com.briverex.lender.thirdsdk.entity.NotifyMessage;

/**
 * 通知栏：通知权限检查与推送通知
 */
public class NotificationUtil {

    /**
     * The same id names the channel created in pushNotify and the builder's channel; on Android O
     * and later a notification on a channel that was never created is not shown.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * 通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The first time notifications are found off, ask once to open the notification settings.
     * The stored checkNotification flag (true until then) turns false once that question has been asked.
     */
    public static void checkNotificationOnlyFirst(final Activity activity) {
        // While notifications are on, the flag stays untouched, so the question can still come if
        // they are turned off later.
        if (isNotificationEnabled(activity) || !GlobalSimpleSP.getIsNeedCheckNotification(activity)) {
            return;
        }
        // Cleared before the dialog shows, so cancelling it or leaving the activity still counts
        // as asked.
        GlobalSimpleSP.storeNeedCheckNotification(activity, false);
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("检测到您没有打开通知权限，是否去打开？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The per-app notification page with EXTRA_APP_PACKAGE exists from Android
                        // O; older versions get the app details page instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                            activity.startActivity(intent);
                        } else {
                            PermissionUtils.startAppSettings(activity);
                        }
                    }
                })
                .show();
    }

    /**
     * Posts the push message under its messageId; a tap brings MainActivity, whose onNewIntent
     * reads the message from the extra "pushReciveMessage".
     */
    public static void pushNotify(Context context, NotifyMessage notifyMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("pushReciveMessage", notifyMessage);
        // If MainActivity is already in the task, the activities above it close and it receives
        // this intent rather than a new instance being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One PendingIntent per message, so each notification keeps its own extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(notifyMessage.getMessageId()).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getContent())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The messageId is the tag and 0 the id, so a later push with the same messageId replaces
        // this notification.
        manager.notify(notifyMessage.getMessageId(), 0, notification);
    }
}
