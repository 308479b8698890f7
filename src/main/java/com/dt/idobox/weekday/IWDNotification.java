/*
 * Throttles the weekday reminder with a week key in shared preferences, then posts it through
 * INotification.notify.
 */
package com.dt.idobox.weekday;

import android.content.Context;
import android.content.SharedPreferences;

import com.dt.idobox.R;
import com.dt.idobox.noti.INotification;

import java.util.Calendar;

/** The weekly reminder of the box: shown at most once per calendar week. */
public class IWDNotification {

    public static void showWeekDayNoti(Context context) {
        Calendar now = Calendar.getInstance();
        // The key is year * 100 + week, e.g. week 7 gives year * 100 + 7; 0, the default, means
        // never shown.
        int week = now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR);
        SharedPreferences sp = context.getSharedPreferences("ido_global_config", Context.MODE_PRIVATE);
        if (sp.getInt("weekday_noti_week", 0) == week) {
            return;
        }
        // Saved before posting, so a failed post still counts for this week.
        sp.edit().putInt("weekday_noti_week", week).apply();
        INotification.notify(context, 1002, "weekday", context.getString(R.string.ido_weekday_noti_text), false);
    }
}
