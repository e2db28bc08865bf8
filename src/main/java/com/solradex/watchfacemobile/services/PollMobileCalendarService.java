/*
 * Polls the phone's calendar through the shared CalendarPollService and sends each result map to
 * the watch on the wear path. When permission is missing, it opens an activity that requests it.
 */
package com.solradex.watchfacemobile.services;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.weather.CalendarPollService;
import com.solradex.watchfaceglobals.weather.PollResultListener;
import com.solradex.wearlibrary.activities.ActivityRequestPermissions;
import com.google.android.gms.wearable.DataMap;

public class PollMobileCalendarService extends CalendarPollService implements PollResultListener {

    public PollMobileCalendarService() {
        super("PollMobileCalendarService");
        // The listener is set in the constructor so results and permission callbacks come back to
        // this class.
        this.resultListener = this;
    }

    @Override
    public void logEvent(String category, String label, String screenName, String requestTime, String responseTime, boolean success) {
        super.logEvent(category, label, screenName, requestTime, responseTime, success);
    }

    @Override
    public void onDataReady(DataMap dataMap) {
        // send data
        WearDataSender.sendDataMap(this, "com.example.omegawatchface.wear", dataMap);
    }

    @Override
    public void onNoPermission() {
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        Intent p = new Intent(this, ActivityRequestPermissions.class);
        p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tells the permission activity who launched it; the value matches the weather service's.
        p.putExtra("intent_source", "MainActivity");
        startActivity(p);
    }

    @Override
    public Uri.Builder buildCalendarUri() {
        // Instances rows expand repeating events into single occurrences; the base class builds
        // its query from this builder.
        return CalendarContract.Instances.CONTENT_URI.buildUpon();
    }
}
