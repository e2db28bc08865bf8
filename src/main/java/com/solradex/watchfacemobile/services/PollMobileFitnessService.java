/*
 * Polls fitness data through the shared FitnessPollService and forwards each result map to the
 * watch on the wear path. A missing permission is ignored.
 */
package com.solradex.watchfacemobile.services;

import android.content.Intent;

import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.weather.FitnessPollService;
import com.solradex.watchfaceglobals.weather.PollResultListener;
import com.google.android.gms.wearable.DataMap;

public class PollMobileFitnessService extends FitnessPollService implements PollResultListener {

    @Override
    public void onDataReady(DataMap dataMap) {
        WearDataSender.sendDataMap(this, "com.example.omegawatchface.wear", dataMap);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no constructor here, the listener is assigned on every start command, always before
        // the base class handles the command.
        this.resultListener = this;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNoPermission() {
        // no-op
    }
}
