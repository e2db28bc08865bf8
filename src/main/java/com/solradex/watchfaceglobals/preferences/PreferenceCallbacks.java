/*
 * Declares seven no-argument hooks a host implements to adjust battery, calendar, fitness and
 * weather polling, location updates and weather settings.
 */
package com.solradex.watchfaceglobals.preferences;

public interface PreferenceCallbacks {
    void updateBatteryPolling();

    void updateCalendarPolling();

    void updateFitnessPolling();

    void startWeatherPolling();

    void stopWeatherPolling();

    void requestLocationUpdate();

    void onWeatherSettingsChanged();
}
