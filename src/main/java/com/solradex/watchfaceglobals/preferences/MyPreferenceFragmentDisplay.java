/*
 * Display settings screen that copies three global choices, typeface, text color and
 * icon-in-ambient, to one preference key per DataField before passing the change to the base
 * class.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solradex.watchfaceglobals.AppResources;
import com.solradex.watchfaceglobals.provider.DataField;
import com.google.android.gms.wearable.DataMap;

public class MyPreferenceFragmentDisplay extends WatchfacePreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResources.LayoutIds.pref_display);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean boolValue = false;
        String stringValue = null;
        String suffix = null;

        // Each handled key picks a suffix and a value. Typeface and color are strings, and the
        // ambient icon flag is a boolean that reads as true when absent.
        if (key.equals(TYPEFACE)) {
            suffix = "Typeface";
            stringValue = sharedPreferences.getString(key, getResources().getString(AppResources.PreferenceKeys.typeface_default));
        } else if (key.equals(TEXT_COLOR)) {
            suffix = "TextColor";
            stringValue = sharedPreferences.getString(key,
                    getResources().getString(AppResources.PreferenceKeys.text_color_default));
        } else if (key.equals(SHOW_ICON_AMBIENT)) {
            suffix = "ShowIconAmbient";
            boolValue = sharedPreferences.getBoolean(key, true);
        }

        if (suffix != null) {
            DataMap dataMap = new DataMap();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // For a text color change, a field whose name is time gets the key timeTextColor, and
            // every other field gets its own key with the same color.
            for (DataField dataField : DataField.values()) {
                if (stringValue != null) {
                    dataMap.putString(dataField.name() + suffix, stringValue);
                    editor.putString(dataField.name() + suffix, stringValue);
                } else {
                    dataMap.putString(dataField.name() + suffix, String.valueOf(boolValue));
                    editor.putBoolean(dataField.name() + suffix, boolValue);
                }
            }
            editor.apply();
        }

        // The base handler runs last, after the per-field keys are applied.
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
