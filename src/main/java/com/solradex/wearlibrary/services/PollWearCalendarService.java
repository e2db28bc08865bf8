/*
 * Polls calendar instances through CalendarPollService against the wearable calendar provider and
 * forwards each result map with WearServiceHelper.sendDataMap. The service is its own result
 * listener, so results arrive in onDataReady, and a missing permission opens
 * ActivityRequestPermissions.
 */
package com.solradex.wearlibrary.services;

import android.content.Intent;
import android.net.Uri;
import android.support.wearable.provider.WearableCalendarContract;

import com.solradex.watchfaceglobals.weather.CalendarPollService;
import com.solradex.watchfaceglobals.weather.PollResultListener;
import com.solradex.wearlibrary.WearServiceHelper;
import com.solradex.wearlibrary.activities.ActivityRequestPermissions;
import com.google.android.gms.wearable.DataMap;

public class PollWearCalendarService extends CalendarPollService
        implements PollResultListener {

    public PollWearCalendarService() {
        super(PollWearCalendarService.class.getSimpleName());
        this.resultListener = this;
    }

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
    public Uri.Builder buildCalendarUri() {
        // A fresh builder is returned each call, so the caller can append paths or parameters
        // without altering the shared content URI.
        return WearableCalendarContract.Instances.CONTENT_URI.buildUpon();
    }
}
