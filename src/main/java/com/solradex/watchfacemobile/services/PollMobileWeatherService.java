/*
 * Polls weather through the shared PollWeatherServiceBase and sends each result map to the watch
 * on the wear path. When a permission is missing, it opens an activity that asks the user to grant
 * it.
 */
package com.solradex.watchfacemobile.services;

import android.content.Intent;

import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.weather.PollResultListener;
import com.solradex.watchfaceglobals.weather.PollWeatherServiceBase;
import com.solradex.wearlibrary.activities.ActivityRequestPermissions;
import com.google.android.gms.wearable.DataMap;

public class PollMobileWeatherService extends PollWeatherServiceBase implements PollResultListener {

    @Override
    public void onDataReady(DataMap dataMap) {
        WearDataSender.sendDataMap(this, "com.example.omegawatchface.wear", dataMap);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigns this service to the base class's dataSender on every start, before the base
        // class handles the command.
        dataSender = this;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNoPermission() {
        // The new-task flag is needed because the activity is started from a service, not from an
        // activity.
        Intent p = new Intent(this, ActivityRequestPermissions.class);
        p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        p.putExtra("intent_source", "MainActivity");
        startActivity(p);
    }

    @Override
    protected void logEvent(String category, String label, String screenName, String requestTime, String responseTime, boolean record) {
        // Only forwards to the base class, with the same arguments.
        super.logEvent(category, label, screenName, requestTime, responseTime, record);
    }
}
