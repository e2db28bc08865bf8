/*
 * Calendar settings screen that loads its preference layout and, when the show, hide-all or poll
 * interval key changes, asks the host to update calendar polling if polling is on.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solradex.watchfaceglobals.AppResources;

public class MyPreferenceFragmentCalendar extends WatchfacePreferenceFragment {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(AppResources.LayoutIds.pref_calendar);
		setHasOptionsMenu(true);
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if(key.equals(CALENDAR_SHOW) || key.equals(CALENDAR_HIDE_ALL) || key.equals(CALENDAR_POLL_INTERVAL)) {
            int calendarPollInterval = Integer.parseInt(sharedPreferences.getString(
                    CALENDAR_POLL_INTERVAL,
                    getResources().getString(AppResources.PreferenceKeys.calendar_poll_interval_default)));
			// Polling is on only when show is true, hide-all is false and the interval is
			// positive. Hide-all reads as true when absent, so it must be stored as false first.
			// For example, show true, hide-all false and interval 15 call the host.
			boolean isCalendarPollingEnabled = sharedPreferences.getBoolean(CALENDAR_SHOW, true) &&
					!sharedPreferences.getBoolean(CALENDAR_HIDE_ALL, true) &&
					calendarPollInterval > 0;
			if(isCalendarPollingEnabled && host != null) {
				host.updateCalendarPolling();
			}
		}
	}
}
