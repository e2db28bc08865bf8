package com.solradex.wearlibrary.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentBattery;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentCalendar;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentDisplay;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentFitness;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentGeneral;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentTime;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentWeather;
import com.solradex.watchfaceglobals.preferences.PreferenceListener;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

/**
 * Preference screens for the watch face. Each change is also sent as a DataMap through
 * WearDataSender under the "com.solradex.omegawatchface.mobile" string.
 */
public class SettingsActivity extends PreferenceActivity implements PreferenceListener {
    @Override
    public void onWearableEvent(DataMap map) {
        // Maps from wearable events go out unchanged under the same string as single preference
        // changes.
        WearDataSender.sendDataMap(this, "com.solradex.omegawatchface.mobile", map);
    }

    @Override
    public void onPreferenceChanged(String string, String string1) {
        // One single-entry map per change, with the first argument as the key and the second as
        // the value.
        final DataMap dataMap = new DataMap();
        dataMap.putString(string, string1);
        WearDataSender.sendDataMap(this, "com.solradex.omegawatchface.mobile", dataMap);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity checks each header's fragment against this list and refuses any other
        // with an exception, so a new preference fragment must be added here.
        return MyPreferenceFragmentBattery.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentCalendar.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentTime.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentDisplay.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentWeather.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentFitness.class.getName().equals(fragmentName) ||
                MyPreferenceFragmentGeneral.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Every fragment named in pref_headers must appear in isValidFragment.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
