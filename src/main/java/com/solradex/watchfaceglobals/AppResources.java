/*
 * Collects the app's generated resource ids under nested classes by kind, so code in the
 * watchfaceglobals package can name a resource through AppResources rather than through
 * com.solradex.omegawatchface.R. Every field holds an int id, not the resource itself: a
 * PreferenceKeys entry must go through Resources.getString to become the key text, as
 * WatchfaceResources does when building its set of switch keys and the weather poll does when
 * reading the provider and custom location. Renaming or removing a resource leaves the matching
 * field here without a target, so the two must change together.
 */
package com.solradex.watchfaceglobals;

import com.solradex.omegawatchface.R;

/**
 * The resource ids that the shared code names, grouped by kind. Each field is the matching R id.
 */
public final class AppResources {
    /** String resources: preference keys, their defaults and the titles the screens show. */
    public static final class PreferenceKeys {
        /**
         * Listed in WatchfaceResources.BOOLEAN_KEYS, so putPreference stores its value with
         * putBoolean: text equal to "true" in any letter case gives true, and any other text,
         * including null, gives false.
         */
        public static final int allow_tap_events_key = R.string.allow_tap_events_key;
        public static final int alternate_time_zone = R.string.alternate_time_zone;
        public static final int ambient = R.string.ambient;
        public static final int battery_phone = R.string.battery_phone;
        public static final int battery_poll_interval_default = R.string.battery_poll_interval_default;
        public static final int battery_watch = R.string.battery_watch;
        public static final int body_sensor_permission_message = R.string.body_sensor_permission_message;
        public static final int body_sensor_permission_title = R.string.body_sensor_permission_title;
        /**
         * Not in the switch key set, so putPreference stores a received value for this key as a
         * string even when it looks numeric; a reader wanting a number must parse the stored text.
         */
        public static final int border_width_key = R.string.border_width_key;
        /**
         * A switch key, so putPreference stores it as a boolean.
         */
        public static final int calendar_hide_all_key = R.string.calendar_hide_all_key;
        /**
         * Stored as text by putPreference, like every key outside the switch set.
         */
        public static final int calendar_hours_to_search_key = R.string.calendar_hours_to_search_key;
        public static final int calendar_poll_interval_default = R.string.calendar_poll_interval_default;
        public static final int calories_expended = R.string.calories_expended;
        public static final int cancel = R.string.cancel;
        public static final int cloudCover = R.string.cloudCover;
        /**
         * pollWeather reads this key for the name shown with a custom location, defaulting to an
         * empty string; an empty name makes the poll fall back to the provider's place name or the
         * formatted coordinates. It is read only when both customLatitude and customLongitude are
         * stored.
         */
        public static final int custom_location_key = R.string.custom_location_key;
        public static final int dark_sky_key = R.string.dark_sky_key;
        public static final int date = R.string.date;
        public static final int description_element_key = R.string.description_element_key;
        public static final int dewPoint = R.string.dewPoint;
        public static final int disable_feature = R.string.disable_feature;
        public static final int display_shape_default = R.string.display_shape_default;
        /**
         * Stored as a string, since only the keys in WatchfaceResources.BOOLEAN_KEYS and the
         * per-field switch suffixes become booleans.
         */
        public static final int display_shape_key = R.string.display_shape_key;
        public static final int distance_travelled = R.string.distance_travelled;
        public static final int event_location = R.string.event_location;
        public static final int event_name = R.string.event_name;
        public static final int event_time = R.string.event_time;
        /**
         * This key and fitness_allow_distance_key are switch keys stored as booleans.
         */
        public static final int fitness_allow_distance_key = R.string.fitness_allow_distance_key;
        public static final int fitness_allow_steps_key = R.string.fitness_allow_steps_key;
        public static final int fitness_poll_interval_default = R.string.fitness_poll_interval_default;
        public static final int full_version_setting = R.string.full_version_setting;
        public static final int heart_rate = R.string.heart_rate;
        /**
         * Both weather-hiding keys are switch keys stored as booleans.
         */
        public static final int hide_weather_on_any_error_key = R.string.hide_weather_on_any_error_key;
        public static final int hide_weather_on_connection_error_key = R.string.hide_weather_on_connection_error_key;
        public static final int high_low = R.string.high_low;
        public static final int high_low_element_key = R.string.high_low_element_key;
        public static final int humidity = R.string.humidity;
        public static final int icon = R.string.icon;
        public static final int icon_color = R.string.icon_color;
        public static final int icon_color_ambient = R.string.icon_color_ambient;
        public static final int icon_side = R.string.icon_side;
        /**
         * ignore_all_day_key, same_day_events_key and show_ongoing_event_key are switch keys
         * stored as booleans.
         */
        public static final int ignore_all_day_key = R.string.ignore_all_day_key;
        public static final int moon_phase = R.string.moon_phase;
        public static final int my_digital_name = R.string.my_digital_name;
        public static final int ok = R.string.ok;
        public static final int other = R.string.other;
        public static final int ozone = R.string.ozone;
        public static final int permission_denied_message = R.string.permission_denied_message;
        public static final int position = R.string.position;
        public static final int precipProbability = R.string.precipProbability;
        public static final int pressure = R.string.pressure;
        public static final int same_day_events_key = R.string.same_day_events_key;
        public static final int seconds = R.string.seconds;
        /**
         * seconds_ticker is a separate resource from seconds_ticker_key; only the latter is in the
         * switch key set.
         */
        public static final int seconds_ticker = R.string.seconds_ticker;
        public static final int seconds_ticker_key = R.string.seconds_ticker_key;
        public static final int set_all_text_color_key = R.string.set_all_text_color_key;
        /**
         * Not a switch key, so a received preset value stays a string.
         */
        public static final int settings_preset_key = R.string.settings_preset_key;
        /**
         * show_calendar_key, show_fitness_key and the other show_*_key entries in this class are
         * switch keys stored as booleans.
         */
        public static final int show_calendar_key = R.string.show_calendar_key;
        public static final int show_fitness_key = R.string.show_fitness_key;
        public static final int show_icon = R.string.show_icon;
        /**
         * Distinct from the per-field keys such as a field name followed by ShowIconAmbient, which
         * WatchfaceResources builds from DataField names and suffixes rather than from a resource.
         */
        public static final int show_icon_ambient_key = R.string.show_icon_ambient_key;
        public static final int show_icon_in_ambient = R.string.show_icon_in_ambient;
        public static final int show_ongoing_event_key = R.string.show_ongoing_event_key;
        public static final int show_weather_key = R.string.show_weather_key;
        public static final int step_count = R.string.step_count;
        public static final int sunrise_sunset = R.string.sunrise_sunset;
        public static final int sunrise_sunset_element_key = R.string.sunrise_sunset_element_key;
        public static final int tap_action_title = R.string.tap_action_title;
        public static final int text_alignment = R.string.text_alignment;
        public static final int text_color_ambient = R.string.text_color_ambient;
        public static final int text_color_default = R.string.text_color_default;
        public static final int text_color_title = R.string.text_color_title;
        public static final int text_size_title = R.string.text_size_title;
        public static final int time = R.string.time;
        /**
         * A switch key stored as a boolean.
         */
        public static final int twenty_four_hour_key = R.string.twenty_four_hour_key;
        public static final int typeface_default = R.string.typeface_default;
        public static final int typeface_title = R.string.typeface_title;
        /**
         * A switch key stored as a boolean.
         */
        public static final int use_google_fit_data_key = R.string.use_google_fit_data_key;
        public static final int visibility = R.string.visibility;
        public static final int visible = R.string.visible;
        public static final int visible_in_ambient = R.string.visible_in_ambient;
        public static final int weather = R.string.weather;
        public static final int weather_description = R.string.weather_description;
        public static final int weather_location = R.string.weather_location;
        public static final int weather_poll_interval_default = R.string.weather_poll_interval_default;
        /**
         * Not a switch key, so a received interval is kept as a string; a reader wanting a number
         * must parse it.
         */
        public static final int weather_poll_interval_key = R.string.weather_poll_interval_key;
        /**
         * pollWeather turns this id into the key text and passes the stored value to
         * WeatherProvider.valueOf, so the value must be a constant's exact name such as
         * OPEN_WEATHER_MAP or valueOf throws; with nothing stored, the poll uses OPEN_WEATHER_MAP.
         */
        public static final int weather_provider_key = R.string.weather_provider_key;
        public static final int weather_time = R.string.weather_time;
        public static final int wind = R.string.wind;
        /**
         * Like the other *_element_key entries, not in the switch key set, so its value is stored
         * as a string.
         */
        public static final int wind_element_key = R.string.wind_element_key;
        public static final int x_offset_title = R.string.x_offset_title;
        public static final int y_offset_title = R.string.y_offset_title;
    }

    /** Layouts, and the preference screens (xml) that the fragments load. */
    public static final class LayoutIds {
        /**
         * Unlike the pref_* entries below, which come from R.xml, this field and
         * switch_preference_group are R.layout ids, so the two kinds must not be swapped between
         * inflating a layout and loading a preference screen.
         */
        public static final int color_picker_activity = R.layout.color_picker_activity;
        public static final int color_preference = R.layout.color_preference;
        public static final int pref_battery = R.xml.pref_battery;
        public static final int pref_calendar = R.xml.pref_calendar;
        public static final int pref_display = R.xml.pref_display;
        public static final int pref_element_empty = R.xml.pref_element_empty;
        public static final int pref_fitness = R.xml.pref_fitness;
        public static final int pref_general = R.xml.pref_general;
        public static final int pref_seconds_ticker = R.xml.pref_seconds_ticker;
        public static final int pref_time = R.xml.pref_time;
        public static final int pref_weather = R.xml.pref_weather;
        public static final int switch_preference_group = R.layout.switch_preference_group;
    }

    /** View and menu item ids. */
    public static final class ViewIds {
        public static final int action_cancel = R.id.action_cancel;
        public static final int action_save = R.id.action_save;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_ok = R.id.btn_ok;
        public static final int color_et = R.id.color_et;
        public static final int color_view = R.id.color_view;
        public static final int menu_switch = R.id.menu_switch;
        public static final int menu_title = R.id.menu_title;
        public static final int opacitybar = R.id.opacitybar;
        public static final int picker = R.id.picker;
        public static final int preference_icon = R.id.preference_icon;
        public static final int preference_summary = R.id.preference_summary;
        public static final int preference_switch = R.id.preference_switch;
        public static final int preference_title = R.id.preference_title;
        public static final int saturationbar = R.id.saturationbar;
        public static final int switch_preference_toggle = R.id.switch_preference_toggle;
        public static final int valuebar = R.id.valuebar;
    }

    /** Menus. */
    public static final class MenuIds {
        /**
         * These are R.menu ids naming whole menus; the items inside them are named through
         * ViewIds.
         */
        public static final int color = R.menu.color;
        public static final int switch_preference = R.menu.switch_preference;
    }

    /** Icons. */
    public static final class DrawableIds {
        /**
         * Each entry is an R.drawable id; this class holds no mapping from weather ids to icons
         * and only names the drawables.
         */
        public static final int atmosphere = R.drawable.atmosphere;
        public static final int cloudy_part = R.drawable.cloudy_part;
        public static final int ic_ac_unit_black = R.drawable.ic_ac_unit_black;
        public static final int ic_barometer = R.drawable.ic_barometer;
        public static final int ic_distance = R.drawable.ic_distance;
        public static final int ic_event_black = R.drawable.ic_event_black;
        public static final int ic_event_note_black = R.drawable.ic_event_note_black;
        public static final int ic_favorite_black = R.drawable.ic_favorite_black;
        public static final int ic_hourglass_empty_black = R.drawable.ic_hourglass_empty_black;
        public static final int ic_logo_app = R.drawable.ic_logo_app;
        public static final int ic_logo_developer = R.drawable.ic_logo_developer;
        public static final int ic_place_black = R.drawable.ic_place_black;
        public static final int ic_public_black = R.drawable.ic_public_black;
        public static final int ic_schedule_black = R.drawable.ic_schedule_black;
        public static final int ic_seconds_ticker_black = R.drawable.ic_seconds_ticker_black;
        public static final int ic_steps_black = R.drawable.ic_steps_black;
        public static final int ic_sunrise_sunset_black = R.drawable.ic_sunrise_sunset_black;
        public static final int ic_swap_vert_black = R.drawable.ic_swap_vert_black;
        public static final int ic_toys = R.drawable.ic_toys;
        public static final int ic_visibility_black = R.drawable.ic_visibility_black;
        public static final int ic_whatshot_black = R.drawable.ic_whatshot_black;
        public static final int icon_phone_black = R.drawable.icon_phone_black;
        public static final int icon_watch_black = R.drawable.icon_watch_black;
        public static final int rain = R.drawable.rain;
        public static final int rain_heavy = R.drawable.rain_heavy;
        public static final int weather_unknown = R.drawable.weather_unknown;
        public static final int wind_day_black = R.drawable.wind_day_black;
    }

    /** List entries and values. */
    public static final class ArrayIds {
        /**
         * Each of alignment, icon side, tap action and typeface has an *_entries and a *_values
         * R.array id.
         */
        public static final int alignment_entries = R.array.alignment_entries;
        public static final int alignment_values = R.array.alignment_values;
        public static final int icon_side_entries = R.array.icon_side_entries;
        public static final int icon_side_values = R.array.icon_side_values;
        public static final int tap_action_entries = R.array.tap_action_entries;
        public static final int tap_action_values = R.array.tap_action_values;
        public static final int typeface_entries = R.array.typeface_entries;
        public static final int typeface_values = R.array.typeface_values;
    }
}
