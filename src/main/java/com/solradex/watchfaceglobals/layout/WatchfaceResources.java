package com.solradex.watchfaceglobals.layout;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.solradex.watchfaceglobals.AppResources.PreferenceKeys;
import com.solradex.watchfaceglobals.provider.DataField;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows which preference keys are stored as booleans: the switches of the settings screens and
 * each field's visibility and icon switches.
 */
public class WatchfaceResources {
    private static final String[] FIELD_BOOLEAN_SUFFIXES = {"Visible", "VisibleInAmbient", "ShowIcon", "ShowIconAmbient"};
    private static final int[] BOOLEAN_KEYS = {
            PreferenceKeys.show_fitness_key, PreferenceKeys.allow_tap_events_key, PreferenceKeys.seconds_ticker_key,
            PreferenceKeys.ignore_all_day_key, PreferenceKeys.same_day_events_key, PreferenceKeys.show_ongoing_event_key,
            PreferenceKeys.use_google_fit_data_key, PreferenceKeys.show_weather_key, PreferenceKeys.show_calendar_key,
            PreferenceKeys.calendar_hide_all_key, PreferenceKeys.twenty_four_hour_key, PreferenceKeys.show_icon_ambient_key,
            PreferenceKeys.hide_weather_on_any_error_key, PreferenceKeys.hide_weather_on_connection_error_key,
            PreferenceKeys.fitness_allow_steps_key, PreferenceKeys.fitness_allow_distance_key};
    private final Set<String> booleanKeys = new HashSet<>();

    public WatchfaceResources(Resources resources) {
        for (int id : BOOLEAN_KEYS)
            booleanKeys.add(resources.getString(id));
        for (DataField field : DataField.values())
            for (String suffix : FIELD_BOOLEAN_SUFFIXES)
                booleanKeys.add(field.name() + suffix);
    }

    public boolean isBooleanPreference(String key) {
        return booleanKeys.contains(key);
    }

    /**
     * Stores a value received as text: as a boolean where the key is a switch, else as a string.
     */
    public void putPreference(SharedPreferences.Editor editor, String key, String value) {
        if (isBooleanPreference(key))
            editor.putBoolean(key, Boolean.parseBoolean(value));
        else
            editor.putString(key, value);
    }
}
