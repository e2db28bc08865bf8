/*
 * Base for the IntentService pollers. It holds the shared resultListener and a debug-log helper,
 * plus saveLastUpdate, which stores the current time in the private appDataSP preferences under
 * the subclass's getTimestampKey.
 */
package com.solradex.watchfaceglobals.weather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class PollIntentServiceBase extends IntentService {
    protected PollResultListener resultListener;

    public PollIntentServiceBase(String name) {
        super(name);
    }

    String getTimestampKey() {
        return "";
    }

    /**
     * Writes "function - comment: invocationData: event" as a debug line under className as the
     * tag.
     */
    protected void logEvent(String className, String function, String comment, String event, String invocationData, boolean important){
        Log.d(className, function + " - " + comment + ": " + invocationData + ": " + event);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    void saveLastUpdate() {
        SharedPreferences sp = getSharedPreferences("appDataSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // The value is epoch millis at the moment of the call, and apply writes it to disk
        // asynchronously.
        spEditor.putLong(getTimestampKey(), System.currentTimeMillis());
        spEditor.apply();
    }
}
