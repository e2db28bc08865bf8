/*
 * Battery settings screen: it loads the battery preference layout and, after the base class
 * handles a change, asks the host to update battery polling when the poll interval changes to a
 * positive value.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solradex.watchfaceglobals.AppResources;

public class MyPreferenceFragmentBattery extends WatchfacePreferenceFragment {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(AppResources.LayoutIds.pref_battery);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if(key.equals(BATTERY_POLL_INTERVAL)) {
            int batteryPollInterval = Integer.parseInt(sharedPreferences.getString(
                    BATTERY_POLL_INTERVAL,
                    getResources().getString(AppResources.PreferenceKeys.battery_poll_interval_default)));
			// The interval is stored as a string, and a value of 0 or less counts as off and does
			// not call host.
			boolean isBatteryPollingEnabled = batteryPollInterval > 0;
			if(isBatteryPollingEnabled && host != null) {
				host.updateBatteryPolling();
			}
		}
	}
}
