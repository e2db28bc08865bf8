/*
 * Supplies the base layout of every data field on the watch face: position, text size, alignment,
 * icon side and drawable, visibility, whether a field is static, its tap action, and the
 * preference keys a layout uses. Each per-field method is a switch on DataField with a fallback
 * for unlisted fields, and none of them reads the type argument. Subclasses such as CompactLayout
 * override chosen methods and call back into these for every other field. getAllKeys builds on
 * getToggleKeys, and both accept null Resources by falling back to literal key names.
 */
package com.solradex.watchfaceglobals.layout;

import android.content.res.Resources;
import android.graphics.Paint;

import com.solradex.watchfaceglobals.AppResources;
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.watchfaceglobals.provider.FontStyle;
import com.solradex.watchfaceglobals.provider.TapAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state, so one instance can serve any number of fields and calls in any order.
 */
@SuppressWarnings("unused")
public class DefaultLayout {

	public DefaultLayout() {}

	/**
	 * Every field sits at the same horizontal offset by default. Subclasses override this per field.
	 */
	public float getXOffset(DataField field, int type, boolean isAmbient) {
        return 50f;
    }

    /**
     * Bold default typeface; CompactLayout keeps it by returning the super value.
     */
    public FontStyle getFontStyle() {
        return FontStyle.DEFAULT_BOLD;
    }

    /**
     * Layouts add no extra preference keys by default, while CompactLayout returns two. Each call
     * returns a new list.
     */
    public List<String> getPreferenceKeys(Resources resources) {
        return new ArrayList<>();
    }

    /**
     * Hides the weather detail fields and the alternate time zone, and every other field,
     * including any not named here, is visible. The weather field itself stays visible, so only
     * its details are off by default.
     */
    public boolean isVisible(DataField field, int type) {
        switch(field) {
            case weatherTime:
            case weatherLocation:
            case weatherMoonPhase:
            case weatherVisibility:
            case weatherOzone:
            case weatherCloudCover:
            case weatherDewPoint:
            case weatherHumidity:
            case weatherPressure:
            case weatherWind:
            case weatherSunriseSunset:
            case weatherHighLow:
            case weatherDescription:
            case weatherPrecipProb:
            case alternateTimeZone:
                return false;
            default:
                return true;
        }
    }

    /**
     * Fields not listed get size 0. Battery, fitness, weather detail and event fields share 12,
     * while logoApp and time are the largest at 36.
     */
    public float getTextSize(DataField field, int type) {
        switch (field) {
            case logoApp:
                return 36f;
            case logoDeveloper:
                return 14f;
            case batteryPhone:
            case batteryWatch:
            case fitnessDistanceTravelled:
            case fitnessHeartRate:
            case fitnessStepCount:
            case fitnessCaloriesExpended:
            case weatherPrecipProb:
            case weatherVisibility:
            case weatherOzone:
            case weatherCloudCover:
            case weatherDewPoint:
            case weatherHumidity:
            case weatherPressure:
            case weatherWind:
            case weatherSunriseSunset:
            case weatherHighLow:
            case weatherMoonPhase:
            case weatherLocation:
            case weatherTime:
            case weatherDescription:
                return 12f;
            case alternateTimeZone:
                return 15f;
            case weather:
                return 18f;
            case date:
                return 18f;
            case seconds:
                return 24f;
            case time:
                return 36f;
            case eventName:
            case eventTime:
            case eventLocation:
                return 12f;
            default:
                return 0f;
        }
    }

    /**
     * Default text color as a hex string, shared by all fields.
     */
    public String getDefaultColor() {
        return "#FFFFFF";
    }

    /**
     * Lists the six on/off keys in the same order in both branches. Without Resources the literal
     * names are used, and with them each key is read from AppResources. The list is new and
     * mutable, which getAllKeys relies on when it appends.
     */
    public List<String> getToggleKeys(Resources resources) {
        List<String> toggleKeys = new ArrayList<>();

        if(resources == null) {
            toggleKeys.add("showFitness");
            toggleKeys.add("weatherHighLowVisible");
            toggleKeys.add("weatherSunriseSunsetVisible");
            toggleKeys.add("weatherWindVisible");
            toggleKeys.add("weatherDescriptionVisible");
            toggleKeys.add("allowTapEvents");
        } else {
            toggleKeys.add(resources.getString(AppResources.PreferenceKeys.show_fitness_key));
            toggleKeys.add(resources.getString(AppResources.PreferenceKeys.high_low_element_key));
            toggleKeys.add(resources.getString(AppResources.PreferenceKeys.sunrise_sunset_element_key));
            toggleKeys.add(resources.getString(AppResources.PreferenceKeys.wind_element_key));
            toggleKeys.add(resources.getString(AppResources.PreferenceKeys.description_element_key));
            toggleKeys.add(resources.getString(AppResources.PreferenceKeys.allow_tap_events_key));
        }

        return toggleKeys;
    }

    /**
     * Centers text for every field, and subclasses choose left or right per field.
     */
    public Paint.Align getTextAlignment(DataField dataField, int type) {
        return Paint.Align.CENTER;
    }

    /**
     * Builds the full key list: the six toggle keys, then the weather poll and provider keys, then
     * four keys per DataField in declaration order. With N fields the list holds 8 + 4N entries.
     */
    public List<String> getAllKeys(Resources resources) {
        List<String> preferenceKeys = getToggleKeys(resources);

        if(resources == null) {
            preferenceKeys.add("weatherPoll");
            preferenceKeys.add("weatherProvider");
        } else {
            preferenceKeys.add(resources.getString(AppResources.PreferenceKeys.weather_poll_interval_key));
            preferenceKeys.add(resources.getString(AppResources.PreferenceKeys.weather_provider_key));
        }

        // Per-field keys join the field's toString with a suffix, so a field whose toString is
        // "time" adds timeYOffset, timeXOffset, timeTextAlignment and timeIconSide. These match
        // the getYOffset, getXOffset, getTextAlignment and getIconSide methods.
        for(DataField dataField : DataField.values()) {
            preferenceKeys.add(dataField.toString() + "YOffset");
            preferenceKeys.add(dataField.toString() + "XOffset");
            preferenceKeys.add(dataField.toString() + "TextAlignment");
            preferenceKeys.add(dataField.toString() + "IconSide");
        }
        return preferenceKeys;
    }

    /**
     * Fields not listed get 0. Fields sharing a value, such as all weather details at 15, are
     * placed at the same vertical offset.
     */
    public float getYOffset(DataField field, int type) {
        // Values in increasing order: weather details at 15, weather at 25, date at 35, time,
        // seconds and logoDeveloper together at 52, and the fitness fields and logoApp at 90. The
        // weather details keep their offset even though isVisible hides them by default.
        switch (field) {
            case fitnessHeartRate:
            case fitnessStepCount:
            case fitnessCaloriesExpended:
            case fitnessDistanceTravelled:
            case logoApp:
                return 90f;
            // Battery fields share 82, between the event time at 74 and the fitness row at 90.
            case batteryPhone:
            case batteryWatch:
                return 82f;
            case eventTime:
                return 74f;
            case eventLocation:
                return 68f;
            case logoDeveloper:
                return 52f;
            case weatherWind:
            case weatherSunriseSunset:
            case weatherDewPoint:
            case weatherVisibility:
            case weatherOzone:
            case weatherMoonPhase:
            case weatherHighLow:
            case weatherHumidity:
            case weatherPressure:
            case weatherCloudCover:
            case weatherTime:
            case weatherLocation:
            case weatherDescription:
            case weatherPrecipProb:
                return 15f;
            case alternateTimeZone:
                return 60f;
            case eventName:
                return 62f;
            // Time and seconds share 52 with logoDeveloper, so the seconds sit on the same line as
            // the time.
            case time:
            case seconds:
                return 52f;
            case weather:
                return 25f;
            case date:
                return 35f;
            default:
                return 0f;
        }
    }

    /**
     * The base icon side is 0 for every field, and CompactLayout sets 2 for its right-aligned
     * fields.
     */
    public int getIconSide(DataField field, int type) {
        return 0;
    }

    /**
     * Only time, seconds and the three event fields return false. All others, including unlisted
     * ones, count as static.
     */
    public boolean isStatic(DataField field, int type) {
        switch (field) {
            case time:
            case seconds:
            case eventTime:
            case eventName:
            case eventLocation:
                return false;
            default:
                return true;
        }
    }

    /**
     * Maps each field to its drawable id, or 0 when none is listed. Several fields share a
     * drawable: time, weatherTime and eventTime use the same schedule icon, the two location
     * fields share one, and weather and weatherDescription both use weather_unknown.
     */
    public int getIconResource(DataField field, int type) {
        switch (field) {
            case logoApp:
                return AppResources.DrawableIds.ic_logo_app;
            case logoDeveloper:
                return AppResources.DrawableIds.ic_logo_developer;
            case batteryPhone:
                return AppResources.DrawableIds.icon_phone_black;
            case batteryWatch:
                return AppResources.DrawableIds.icon_watch_black;
            case fitnessStepCount:
                return AppResources.DrawableIds.ic_steps_black;
            case fitnessHeartRate:
                return AppResources.DrawableIds.ic_favorite_black;
            case fitnessCaloriesExpended:
                return AppResources.DrawableIds.ic_whatshot_black;
            case fitnessDistanceTravelled:
                return AppResources.DrawableIds.ic_distance;
            case weatherHighLow:
                return AppResources.DrawableIds.ic_swap_vert_black;
            case weatherSunriseSunset:
                return AppResources.DrawableIds.ic_sunrise_sunset_black;
            case weatherPressure:
                return AppResources.DrawableIds.ic_barometer;
            case weatherHumidity:
                return AppResources.DrawableIds.ic_toys;
            case weatherVisibility:
                return AppResources.DrawableIds.ic_visibility_black;
            case weatherMoonPhase:
                return AppResources.DrawableIds.ic_public_black;
            case weatherDewPoint:
                return AppResources.DrawableIds.rain;
            case weatherPrecipProb:
                return AppResources.DrawableIds.rain_heavy;
            case weatherCloudCover:
                return AppResources.DrawableIds.cloudy_part;
            case weatherOzone:
                return AppResources.DrawableIds.atmosphere;
            case weatherTime:
                return AppResources.DrawableIds.ic_schedule_black;
            case weatherLocation:
                return AppResources.DrawableIds.ic_place_black;
            case weatherWind:
                return AppResources.DrawableIds.wind_day_black;
            case weather:
                return AppResources.DrawableIds.weather_unknown;
            case weatherDescription:
                return AppResources.DrawableIds.weather_unknown;
            case time:
                return AppResources.DrawableIds.ic_schedule_black;
            case seconds:
                return AppResources.DrawableIds.ic_hourglass_empty_black;
            case date:
                return AppResources.DrawableIds.ic_event_black;
            // alternateTimeZone reuses the icon of weatherMoonPhase.
            case alternateTimeZone:
                return AppResources.DrawableIds.ic_public_black;
            case eventName:
                return AppResources.DrawableIds.ic_event_note_black;
            case eventTime:
                return AppResources.DrawableIds.ic_schedule_black;
            case eventLocation:
                return AppResources.DrawableIds.ic_place_black;
            default:
                return 0;
        }
    }

    /**
     * Logos return SETTINGS, clock and date fields CALENDAR, event fields SCHEDULE and every
     * weather field WEATHER. Battery and three fitness fields map to VOLUME_UP, VOLUME_DOWN and
     * the song controls. Unlisted fields, such as fitnessDistanceTravelled, get NONE.
     */
    public TapAction getTapAction(DataField field, int type) {
        switch (field) {
            case logoApp:
                return TapAction.SETTINGS;
            case logoDeveloper:
                return TapAction.SETTINGS;
            case time:
                return TapAction.CALENDAR;
            case seconds:
                return TapAction.CALENDAR;
            case date:
                return TapAction.CALENDAR;
            case alternateTimeZone:
                return TapAction.CALENDAR;
            case eventName:
                return TapAction.SCHEDULE;
            case eventLocation:
                return TapAction.SCHEDULE;
            case eventTime:
                return TapAction.SCHEDULE;
            // With CompactLayout's positions, the left-aligned batteryWatch and fitnessStepCount
            // carry VOLUME_DOWN and PREVIOUS_SONG, and the right-aligned batteryPhone and
            // fitnessCaloriesExpended carry VOLUME_UP and NEXT_SONG.
            case batteryPhone:
                return TapAction.VOLUME_UP;
            case batteryWatch:
                return TapAction.VOLUME_DOWN;
            case fitnessStepCount:
                return TapAction.PREVIOUS_SONG;
            case fitnessHeartRate:
                return TapAction.TOGGLE_PAUSE;
            case fitnessCaloriesExpended:
                return TapAction.NEXT_SONG;
            case weatherHighLow:
                return TapAction.WEATHER;
            case weatherWind:
                return TapAction.WEATHER;
            case weatherLocation:
                return TapAction.WEATHER;
            case weatherDescription:
                return TapAction.WEATHER;
            case weatherTime:
                return TapAction.WEATHER;
            case weatherSunriseSunset:
                return TapAction.WEATHER;
            case weatherPressure:
                return TapAction.WEATHER;
            case weatherHumidity:
                return TapAction.WEATHER;
            case weatherDewPoint:
                return TapAction.WEATHER;
            case weatherCloudCover:
                return TapAction.WEATHER;
            case weatherOzone:
                return TapAction.WEATHER;
            case weatherPrecipProb:
                return TapAction.WEATHER;
            case weatherVisibility:
                return TapAction.WEATHER;
            case weatherMoonPhase:
                return TapAction.WEATHER;
            case weather:
                return TapAction.WEATHER;
            default:
                return TapAction.NONE;
        }
    }
}
