/*
 * Settings screen for general options that only loads the general preference layout and leaves all
 * change handling to the base class.
 */
package com.solradex.watchfaceglobals.preferences;

import android.os.Bundle;

import com.solradex.watchfaceglobals.AppResources;

public class MyPreferenceFragmentGeneral extends WatchfacePreferenceFragment {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(AppResources.LayoutIds.pref_general);
	}
}
