/*
 * Plain constants for actions, from none through weather, calendar and media controls to settings.
 */
package com.solradex.watchfaceglobals.provider;

public enum TapAction {
    NONE,
    WEATHER,
    CALENDAR,
    SCHEDULE,
    NEXT_SONG,
    PREVIOUS_SONG,
    TOGGLE_PAUSE,
    VOLUME_UP,
    VOLUME_DOWN,
    SETTINGS
}
