/*
 * Shows the watch face's preference headers and their fragments, forwards each preference change
 * to the phone, and starts or stops the polling services. onPreferenceChanged puts one key and
 * value into a DataMap and passes it to onWearableEvent, which adds a settings action and sends
 * the map through WearDataSender. The PreferenceCallbacks methods start polls through
 * WearServiceHelper.requestPoll with a service class and an action string. For calendar and
 * weather, the service class comes from pollSource and a preference key.
 */
package com.solradex.wearlibrary.activities;

import android.content.Intent;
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
import com.solradex.watchfaceglobals.preferences.PreferenceCallbacks;
import com.solradex.watchfaceglobals.preferences.PreferenceListener;
import com.solradex.wearlibrary.WearServiceHelper;
import com.solradex.wearlibrary.services.PollWearBatteryService;
import com.solradex.wearlibrary.services.PollWearCalendarService;
import com.solradex.wearlibrary.services.PollWearWeatherService;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

/**
 * Preference screens for the watch face. Each change is also sent as a DataMap through
 * WearDataSender under the "com.example.omegawatchface.mobile" path, where the phone stores it.
 */
public class SettingsActivity extends PreferenceActivity implements PreferenceListener, PreferenceCallbacks {
    /**
     * The caller's own map gains the action entry before it is sent.
     */
    @Override
    public void onWearableEvent(DataMap map) {
        // Maps from wearable events go out under the same path as single preference changes,
        // with an action that tells the phone to store their pairs as settings.
        map.putString("com.example.omegawatchface.action", "settings");
        WearDataSender.sendDataMap(this, "com.example.omegawatchface.mobile", map);
    }

    @Override
    public void onPreferenceChanged(String preferenceKey, String newValue) {
        // One single-entry map per change.
        final DataMap dataMap = new DataMap();
        // The new value always travels as a string, so the map carries this one pair plus the
        // action added by onWearableEvent.
        dataMap.putString(preferenceKey, newValue);
        onWearableEvent(dataMap);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these seven fragment classes can be opened; any other name returns false and is
        // refused.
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
        // Fragments named in pref_headers must be among those accepted by isValidFragment.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public void updateBatteryPolling() {
        WearServiceHelper.requestPoll(this, PollWearBatteryService.class, "com.example.omegawatchface.action.poll_battery");
        WearServiceHelper.requestPoll(this, null, "com.example.omegawatchface.action.poll_battery");
    }

    @Override
    public void updateCalendarPolling() {
        // The service class is whatever pollSource returns for the calendar poll option, given
        // PollWearCalendarService.
        WearServiceHelper.requestPoll(this, WearServiceHelper.pollSource(this, R.string.calendar_poll_option_key, PollWearCalendarService.class),
                "com.example.omegawatchface.action.poll_calendar");
    }

    @Override
    public void updateFitnessPolling() {
        WearServiceHelper.requestPoll(this, null, "com.example.omegawatchface.action.poll_fitness");
    }

    @Override
    public void startWeatherPolling() {
        WearServiceHelper.requestPoll(this, WearServiceHelper.pollSource(this, R.string.weather_poll_option_key, PollWearWeatherService.class),
                "com.example.omegawatchface.action.poll_weather");
    }

    @Override
    public void stopWeatherPolling() {
        // Stops PollWearWeatherService through an explicit Intent for that class.
        stopService(new Intent(this, PollWearWeatherService.class));
    }

    @Override
    public void requestLocationUpdate() {
        // A location update request goes through the same start path as weather polling.
        startWeatherPolling();
    }

    @Override
    public void onWeatherSettingsChanged() {
        // Changed weather settings also take effect by restarting weather polling.
        startWeatherPolling();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only defers to the superclass; the headers are supplied through onBuildHeaders.
        super.onCreate(savedInstanceState);
    }
}
