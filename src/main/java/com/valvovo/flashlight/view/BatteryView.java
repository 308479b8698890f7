package com.valvovo.flashlight.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the battery level in percent while it listens to the battery broadcasts, and tells its
 * listener of each change.
 */
public class BatteryView extends TextView {
    private int curBattery;
    private BatteryChangeListener listener;
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            curBattery = scale > 0 ? level * 100 / scale : level;
            setText(curBattery + "%");
            if (listener != null) {
                listener.onBatteryChanged(curBattery);
            }
        }
    };

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBatteryChangeListener(BatteryChangeListener listener) {
        this.listener = listener;
    }

    public int getCurBattery() {
        return curBattery;
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            Intent sticky = getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                receiver.onReceive(getContext(), sticky);
            }
        }
    }

    public void stopListening() {
        if (listening) {
            listening = false;
            getContext().unregisterReceiver(receiver);
        }
    }
}
