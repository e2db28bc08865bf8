package com.solradex.watchfaceglobals.preferences;

/**
 * Actions the preference fragments ask their host to perform.
 */
public interface PreferenceCallbacks {
    void startWeatherPolling();

    void stopWeatherPolling();

    void requestLocationUpdate();

    void onWeatherSettingsChanged();
}
