/*
 * Polls the phone battery through the shared BatteryPollService and forwards each result to the
 * watch; the service is its own result listener. The reading is also copied under a phone-specific
 * key before the map is sent on the wear path.
 */
package com.solradex.watchfacemobile.services;

import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.weather.BatteryPollService;
import com.solradex.watchfaceglobals.weather.PollResultListener;
import com.google.android.gms.wearable.DataMap;

public class PollMobileBatteryService extends BatteryPollService implements PollResultListener {

    public PollMobileBatteryService() {
        super("PollMobileBatteryService");
        // Registered in the constructor so the listener is already set before any command arrives.
        this.resultListener = this;
    }

    @Override
    public void logEvent(String category, String label, String screenName, String requestTime, String responseTime, boolean success) {
        // Only forwards to the base class, with the same arguments.
        super.logEvent(category, label, screenName, requestTime, responseTime, success);
    }

    @Override
    public void onDataReady(DataMap dataMap) {
        // copy the battery level to the phone battery level key
        dataMap.putString("phoneBatteryLevel", dataMap.getString("batteryLevel"));
        // send data
        WearDataSender.sendDataMap(this, "com.example.omegawatchface.wear", dataMap);
    }

    @Override
    public void onNoPermission() {
        // no-op
    }
}
