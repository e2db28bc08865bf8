/*
 * Handles a battery poll intent by reading the sticky battery-changed broadcast and turning level
 * and scale into a whole percent. The percent goes to resultListener as a string in a DataMap, and
 * the poll time is then stored under lastBatteryUpdate. Intents with a null action or any other
 * action are ignored.
 */
package com.solradex.watchfaceglobals.weather;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;

public class BatteryPollService extends PollIntentServiceBase {
    public BatteryPollService(String name) {
        super(name);
    }

    @Override
    protected String getTimestampKey() {
        return "lastBatteryUpdate";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returning early leaves both resultListener and the stored timestamp untouched.
        if(intent == null || intent.getAction() == null)
            return;

        if(intent.getAction().equals("com.example.omegawatchface.action.poll_battery")){
            logEvent("PollBatteryServiceBase", "polling_battery", "", "polling_begin", "", true);

            int batteryLevel = -1;
            String statusString;
            // With a null receiver this only fetches the last sticky ACTION_BATTERY_CHANGED
            // intent, and nothing stays registered.
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if(batteryStatus != null){
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Float division keeps the fraction: level 45 on scale 100 gives 0.45, and the int
                // cast below truncates, so 45.9 percent becomes 45.
                float batteryPct = level / (float) scale;
                batteryLevel = (int) (batteryPct * 100);
                statusString = "Battery level is " + String.valueOf(batteryLevel);
            }
            else
                statusString = "Battery status intent is null.";

            Log.d("PollBatteryServiceBase", statusString);

            DataMap wearDataMap = new DataMap();
            // Sent as a string; the value stays "-1" when the battery intent was null.
            wearDataMap.putString("batteryLevel", String.valueOf(batteryLevel));

            resultListener.onDataReady(wearDataMap);
            saveLastUpdate();

            logEvent("PollBatteryServiceBase", "polling_battery", "", "polling_complete", "", true);
        }
    }
}
