package com.valvovo.flashlight.view;

public interface BatteryChangeListener {
    void onBatteryChanged(int batteryPercentage);
}
