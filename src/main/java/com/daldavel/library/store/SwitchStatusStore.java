/*
 * Reads and writes two values in the private preferences file switch_status: a boolean flag and a
 * long deadline in seconds. Each getter opens the file anew through sp, and each setter commits
 * with apply. A read right after a write in the same process therefore already sees the new value.
 */
package com.daldavel.library.store;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored market-delay state of ChannelMgr: the deadline (seconds) and whether the delay holds. */
public class SwitchStatusStore {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("switch_status", Context.MODE_PRIVATE);
    }

    public static boolean isDelayOpen(Context context) {
        // False when the key was never written.
        return sp(context).getBoolean("delay_open", false);
    }

    public static void setDelayOpen(Context context, boolean delay) {
        sp(context).edit().putBoolean("delay_open", delay).apply();
    }

    public static long getDelayDeadline(Context context) {
        // 0 when the key was never written.
        return sp(context).getLong("delay_deadline", 0);
    }

    public static void setDelayDeadline(Context context, long deadline) {
        sp(context).edit().putLong("delay_deadline", deadline).apply();
    }
}
