/*
 * Records one counted analytics event when an Intent carries the from_notifi extra, naming the
 * event after that extra's value. A null intent or a missing extra records nothing.
 */
package com.dt.idobox.body;

import android.content.Context;
import android.content.Intent;

import com.dot.analyticsone.AnalyticsOne;

public class IBoxManager {
    /** Counts an opening of the box from one of its notifications (extra "from_notifi"). */
    public static void statisticFromNotifiForBoxActivity(Intent intent, Context context) {
        String from = intent == null ? null : intent.getStringExtra("from_notifi");
        if (from != null) {
            // For example, the extra value daily gives the event ibox_from_notifi_daily.
            AnalyticsOne.getInstance(context).capture("ibox_from_notifi_" + from, 1);
        }
    }
}
