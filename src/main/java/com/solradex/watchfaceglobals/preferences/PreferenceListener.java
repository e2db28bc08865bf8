/*
 * Receives preference changes as a key and string value, and wearable data maps.
 */
package com.solradex.watchfaceglobals.preferences;

import com.google.android.gms.wearable.DataMap;

public interface PreferenceListener {
    void onPreferenceChanged(String preferenceKey, String newValue);

    void onWearableEvent(DataMap dataMap);
}
