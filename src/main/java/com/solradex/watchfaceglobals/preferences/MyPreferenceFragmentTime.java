/*
 * Time settings screen that checks a newly entered time zone identifier, reports the result in a
 * toast, and passes only recognised zones on to the base change handler.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solradex.watchfaceglobals.AppResources;

import java.util.TimeZone;

public class MyPreferenceFragmentTime extends WatchfacePreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResources.LayoutIds.pref_time);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Case is ignored when matching the key. Every other key goes straight to the base
		// handler.
		if(key.equalsIgnoreCase(TIME_ZONE)) {
			String value = sharedPreferences.getString(TIME_ZONE, "");
			TimeZone tz = null;
			try {
				tz = TimeZone.getTimeZone(value);
				// An identifier that names no zone comes back as GMT, so that answer counts as not found.
				if(tz.getID().equals("GMT") && !value.equals("GMT")) {
					tz = null;
				}
			} catch (Exception e) { Log.d("MyPreferenceFragment", e.getMessage()); }
			if(tz == null) {
				showToast("Unable to find time zone \"" + value + "\".");
				// Returning here keeps an unknown zone, such as a misspelt region name, from
				// reaching the base handler.
				return;
			} else {
				showToast("Successfully found time zone " + tz.getDisplayName() + ".");
			}
		}
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}
}
