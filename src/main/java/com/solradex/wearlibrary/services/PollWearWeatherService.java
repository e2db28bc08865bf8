/*
 * Runs the weather polling of PollWeatherServiceBase on the watch and forwards each result map
 * with WearServiceHelper.sendDataMap. The service acts as its own dataSender, assigned on every
 * start command, and opens ActivityRequestPermissions when a permission is missing.
 */
package com.solradex.wearlibrary.services;

import android.content.Intent;

import com.solradex.watchfaceglobals.weather.PollResultListener;
import com.solradex.watchfaceglobals.weather.PollWeatherServiceBase;
import com.solradex.wearlibrary.WearServiceHelper;
import com.solradex.wearlibrary.activities.ActivityRequestPermissions;
import com.google.android.gms.wearable.DataMap;

public class PollWearWeatherService extends PollWeatherServiceBase
        implements PollResultListener {
    @Override
    public void onDataReady(DataMap dataMap) {
        WearServiceHelper.sendDataMap(this, dataMap);
    }

    @Override
    public void onNoPermission() {
        final Intent intent = new Intent(this, ActivityRequestPermissions.class);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, since there
        // is no calling activity task to join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigned before delegating, so dataSender is already set while super.onStartCommand
        // runs; this class has no constructor that sets it.
        dataSender = this;

        // The inherited start handling supplies the return value, so the restart behaviour is the
        // base class's.
        return super.onStartCommand(intent, flags, startId);
    }
}
