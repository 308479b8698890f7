/*
 * Posts the box's launch notification. showINotification supplies a fixed id, source tag and
 * ongoing flag, gated by Constants.isHaveNotification. notify builds the channel, the
 * PendingIntent and the notification for any caller, such as the weekly reminder.
 */
package com.dt.idobox.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dt.idobox.R;
import com.dt.idobox.body.IListActivity;
import com.dt.idobox.global.Constants;

/** The box's entry in the notification bar: it opens the box with jumpType 1. */
public class INotification {
    /**
     * Channel id used for both the channel and the builder on API 26 and later.
     */
    static final String CHANNEL = "ido_box";

    public static void showINotification(Context context) {
        if (!Constants.isHaveNotification) {
            return;
        }
        notify(context, 1001, "box", context.getString(R.string.ido_noti_text), true);
    }

    /** Posts a notification that opens the box; from names the notification for the statistics. */
    public static void notify(Context context, int id, String from, String text, boolean ongoing) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Required on API 26+; creating a channel that already exists with this id does not
            // reset the user's settings for it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.ido_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(context, IListActivity.class).putExtra("jumpType", 1).putExtra("from_notifi", from)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code, so each id keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
        PendingIntent pi = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL)
                : new Notification.Builder(context);
        // Ongoing notifications stay until removed in code; others are dismissed when tapped.
        b.setSmallIcon(R.drawable.ido_luncher_icon).setContentTitle(context.getString(R.string.ido_name))
                .setContentText(text).setContentIntent(pi).setOngoing(ongoing).setAutoCancel(!ongoing);
        try {
            // Posting failures are printed and swallowed, so callers never see them.
            nm.notify(id, b.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
