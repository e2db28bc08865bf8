/*
 * Polls the battery level through BatteryPollService and forwards the result with
 * WearServiceHelper.sendDataMap, first copying the polled level under a watch-specific key.
 */
package com.solradex.wearlibrary.services;

import com.solradex.watchfaceglobals.weather.BatteryPollService;
import com.solradex.watchfaceglobals.weather.PollResultListener;
import com.solradex.wearlibrary.WearServiceHelper;
import com.google.android.gms.wearable.DataMap;

public class PollWearBatteryService extends BatteryPollService
        implements PollResultListener {
    public PollWearBatteryService() {
        super(PollWearBatteryService.class.getSimpleName());
        // Registering itself as resultListener lets the inherited polling code reach onDataReady
        // and onNoPermission in this class.
        this.resultListener = this;
    }

    @Override
    public void onDataReady(DataMap dataMap) {
        // The polled battery level belongs to the watch itself
        dataMap.putString("watchBatteryLevel", dataMap.getString("batteryLevel"));
        // The sent map holds the level under both the original batteryLevel key and the copied
        // key.
        WearServiceHelper.sendDataMap(this, dataMap);
    }

    @Override
    public void onNoPermission() {

    }
}
