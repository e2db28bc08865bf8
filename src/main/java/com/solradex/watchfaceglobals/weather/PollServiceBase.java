/*
 * Gives pollers built on a plain started Service the same logging and timestamp helpers as
 * PollIntentServiceBase.
 */
package com.solradex.watchfaceglobals.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class PollServiceBase extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void logEvent(String className, String function, String comment, String event, String invocationData, boolean important){
        Log.d(className, function + " - " + comment + ": " + invocationData + ": " + event);
    }

    String getTimestampKey() {
        return "";
    }

    /**
     * Stores the current epoch millis in appDataSP under getTimestampKey, a key that subclasses
     * supply, such as lastFitnessUpdate.
     */
    void saveLastUpdate() {
        SharedPreferences sp = getSharedPreferences("appDataSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putLong(getTimestampKey(), System.currentTimeMillis());
        spEditor.apply();
    }
}
