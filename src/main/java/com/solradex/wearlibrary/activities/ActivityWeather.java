/*
 * Reads the last weather snapshot and up to fourteen daily forecasts from the "appDataSP"
 * preferences, turns each into a labeled row, and shows the rows in a list. onCreate parses every
 * stored string into a number and swaps in fixed sample values when the build fingerprint starts
 * with "generic". It then appends rows to weatherItems in a fixed order: current readings,
 * forecast days, location, then last update. The two range helpers need dateFormat and
 * temperatureUnit, which onCreate sets before it builds any row. WeatherAdapter reads the same
 * list to bind each row's name, value and tinted icon.
 */
package com.solradex.wearlibrary.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.provider.TemperatureUnit;
import com.solradex.watchfaceglobals.provider.WeatherProvider;
import com.solradex.wearlibrary.WearServiceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityWeather extends BaseWearActivity {
    /**
     * Shared by onCreate, WeatherItem and WeatherAdapter; the order of adds is the display order,
     * and each item's id is the list size when it was built.
     */
    private final List<WeatherItem> weatherItems = new ArrayList<>();
    /**
     * Time-of-day pattern chosen in onCreate from the 24-hour preference; it stays null until
     * then, so formatTimeRange and the last-update row must run after it is set.
     */
    private SimpleDateFormat dateFormat;
    private TemperatureUnit temperatureUnit;

    /**
     * Both ends must be strictly positive, so the stored "-1" default or a zero on either side
     * gives "?"; otherwise each end goes through formatTemperature with the activity's unit and
     * the result reads "low - high".
     */
    private String formatTemperatureRange(double minimum, double maximum) {
        String returnString = "?";

        if (minimum > 0 && maximum > 0) {
            returnString = WearServiceHelper.formatTemperature(this.temperatureUnit, minimum, true) + " - "
                    + WearServiceHelper.formatTemperature(this.temperatureUnit, maximum, true);
        }
        return returnString;
    }

    /**
     * Takes epoch milliseconds; a missing sunrise or sunset (stored as -1) makes the whole range
     * "?" rather than showing half a range.
     */
    private String formatTimeRange(long min, long max) {
        String returnString = "?";

        if (min > 0 && max > 0) {
            returnString = this.dateFormat.format(new Date(min)) + " - " + this.dateFormat.format(new Date(max));
        }
        return returnString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold weather_list_view, which is looked up after all rows are built.
        this.setContentView(R.layout.weather);

        // fetch the saved values from SP
        final SharedPreferences sharedPreferences = this.getSharedPreferences("appDataSP", Context.MODE_PRIVATE);
        String weatherDescription = sharedPreferences.getString("weather_description", "");
        String locationName = sharedPreferences.getString("lastLocationName", "");
        // Every value is saved as a string and parsed here, with "-1" marking a missing one; a
        // stored string that is not a number makes the parse throw and ends onCreate.
        long lastUpdate = Long.parseLong(sharedPreferences.getString("weather_last_update", "-1"));
        int weatherId = Integer.parseInt(sharedPreferences.getString("weather_id", "-1"));
        double temperature = Double.parseDouble(sharedPreferences.getString("temperature", "-1"));
        double maxTemperature = Double.parseDouble(sharedPreferences.getString("weather_high", "-1"));
        double minTemperature = Double.parseDouble(sharedPreferences.getString("weather_low", "-1"));
        // Index 0 is sunrise and index 1 is sunset, both in epoch milliseconds.
        long[] sunTimes = new long[]{Long.parseLong(sharedPreferences.getString("sunrise", "-1")), Long.parseLong(sharedPreferences.getString("sunset", "-1"))};
        double windDirection = Double.parseDouble(sharedPreferences.getString("wind_direction", "-1"));
        double windSpeed = Double.parseDouble(sharedPreferences.getString("wind_speed", "-1"));
        double precipProbability = Double.parseDouble(sharedPreferences.getString("precipProbability", "-1"));
        double dewPoint = Double.parseDouble(sharedPreferences.getString("dewPoint", "-1"));
        double humidity = Double.parseDouble(sharedPreferences.getString("humidity", "-1"));
        double visibility = Double.parseDouble(sharedPreferences.getString("visibility", "-1"));
        double cloudCover = Double.parseDouble(sharedPreferences.getString("cloudCover", "-1"));
        double pressure = Double.parseDouble(sharedPreferences.getString("pressure", "-1"));
        double ozone = Double.parseDouble(sharedPreferences.getString("ozone", "-1"));
        double moonPhase = Double.parseDouble(sharedPreferences.getString("moonPhase", "-1"));

        // valueOf needs the stored text to match a constant name exactly and throws if it does
        // not; DARK_SKY is used when nothing is stored.
        WeatherProvider weatherSource = WeatherProvider.valueOf(sharedPreferences.getString("weather_source", WeatherProvider.DARK_SKY.toString()));

        // format time for display
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final Resources rsc = this.getResources();

        String dateFormatString = "HH:mm";
        // The preference defaults to true, so the 24-hour "HH:mm" pattern is used unless the user
        // turned it off.
        if (!prefs.getBoolean(rsc.getString(R.string.twenty_four_hour_key), true)) {
            dateFormatString = "h:mm";
        }

        this.dateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());

        // create a second date formatter for the daily forecast list
        final String dailyForecastDateFormatDefault = rsc.getString(R.string.date_format_default);
        final String dailyForecastDateFormatPreference = rsc.getString(R.string.date_format_key);
        // The forecast rows use their own user-chosen pattern, falling back to the resource
        // default when the preference is unset.
        final String dailyForecastDateFormat = prefs.getString(dailyForecastDateFormatPreference, dailyForecastDateFormatDefault);
        final SimpleDateFormat forecastDateFormat = new SimpleDateFormat(dailyForecastDateFormat, Locale.getDefault());

        // The speed preference is parsed into a WeatherProvider constant, and formatSpeed receives
        // it as the unit.
        final WeatherProvider speedUnit = WeatherProvider.valueOf(prefs.getString(rsc.getString(R.string.speed_type_key), rsc.getString(R.string.speed_type_default)));
        this.temperatureUnit = TemperatureUnit.valueOf(prefs.getString(rsc.getString(R.string.temperature_type_key), rsc.getString(R.string.temperature_type_default)));

        // sample data when running on an emulator
        if (Build.FINGERPRINT.startsWith("generic")) {
            weatherSource = WeatherProvider.OPEN_WEATHER_MAP;
            weatherId = 901;
            weatherDescription = "Cloudy";
            sunTimes = new long[]{1480245840000L, 1480283820000L};
            maxTemperature = 286.0;
            minTemperature = 281.0;
            temperature = 285.0;
            windDirection = 3;
            windSpeed = 60;
        }

        // Sunrise and sunset are stored as epoch milliseconds, so they are compared with the
        // time now.
        final long now = System.currentTimeMillis();
        // Both comparisons are strict; with missing sun times both are -1, so "now < -1" is false
        // and the night icon is chosen.
        final boolean isDay = now > sunTimes[0] && now < sunTimes[1];
        // OPEN_WEATHER_MAP and DARK_SKY each have their own icon lookup, and any other provider
        // uses the default one.
        final int iconResId = (weatherSource == WeatherProvider.OPEN_WEATHER_MAP) ?
                WearServiceHelper.getOpenWeatherMapIcon(isDay, weatherId) : (weatherSource == WeatherProvider.DARK_SKY ? WearServiceHelper.getDarkSkyIcon(isDay, weatherId) : WearServiceHelper.getDefaultWeatherIcon(isDay, weatherId));

        // current temperature
        WeatherItem mainWeather = new WeatherItem(R.string.temperature, iconResId);
        mainWeather.setValue(WearServiceHelper.formatTemperature(temperatureUnit, temperature, true));
        this.weatherItems.add(mainWeather);

        // weather description
        WeatherItem weatherDescriptionItem = new WeatherItem(R.string.weather_description, iconResId);
        weatherDescriptionItem.setValue(weatherDescription);
        this.weatherItems.add(weatherDescriptionItem);

        // wind data
        WeatherItem wind = new WeatherItem(R.string.wind, R.drawable.wind_day);
        // Speed and direction are joined with a space into one value.
        wind.setValue(WearServiceHelper.formatSpeed(speedUnit, windSpeed) + " " + WearServiceHelper.formatWindDirection(windDirection));
        this.weatherItems.add(wind);

        // weather high/low
        WeatherItem highLow = new WeatherItem(R.string.high_low, R.drawable.ic_swap_vert_black);
        // The minimum is passed first, so the row reads "low - high".
        highLow.setValue(this.formatTemperatureRange(minTemperature, maxTemperature));
        this.weatherItems.add(highLow);

        // sunlight time
        WeatherItem sunTime = new WeatherItem(R.string.sunrise_sunset, R.drawable.ic_sunrise_sunset_black);
        sunTime.setValue(this.formatTimeRange(sunTimes[0], sunTimes[1]));
        this.weatherItems.add(sunTime);

        // precipProbability
        WeatherItem precipProbabilityItem = new WeatherItem(R.string.precipProbability, R.drawable.rain_heavy);
        // The stored value is scaled by 100 before display, e.g. 0.5 becomes "50.0%", and any
        // negative value shows "N/A".
        if (precipProbability >= 0) {
            precipProbabilityItem.setNumericValue(precipProbability*100, "%");
        } else {
            precipProbabilityItem.setValue("N/A");
        }
        this.weatherItems.add(precipProbabilityItem);

        // dew point
        WeatherItem dewPointItem = new WeatherItem(R.string.dewPoint, R.drawable.rain);
        // Any value above -1 counts as present, so a dew point of -0.5 is shown, while the "-1"
        // default or anything lower shows "N/A".
        if (dewPoint > -1) {
            dewPointItem.setValue(WearServiceHelper.formatTemperature(temperatureUnit, dewPoint, true));
        } else {
            dewPointItem.setValue("N/A");
        }
        this.weatherItems.add(dewPointItem);

        // humidity
        WeatherItem humidityItem = new WeatherItem(R.string.humidity, R.drawable.ic_toys);
        // Scaled by 100 like precipitation, e.g. 0.25 becomes "25.0%".
        if (humidity >= 0) {
            humidityItem.setNumericValue(humidity*100, "%");
        } else {
            humidityItem.setValue("N/A");
        }
        this.weatherItems.add(humidityItem);

        // visibility
        WeatherItem visibilityItem = new WeatherItem(R.string.visibility, R.drawable.ic_visibility_black);
        // Shown unscaled with " km" appended; a value between -1 and 0 passes this check but still
        // becomes "?" inside setNumericValue.
        if (visibility > -1) {
            visibilityItem.setNumericValue(visibility, " km");
        } else {
            visibilityItem.setValue("N/A");
        }
        this.weatherItems.add(visibilityItem);

        // cloud cover
        WeatherItem cloudCoverItem = new WeatherItem(R.string.cloudCover, R.drawable.cloudy_part);
        if (cloudCover > -1) {
            // Unlike humidity, the stored cloud cover is shown without scaling before "%" is
            // appended.
            cloudCoverItem.setNumericValue(cloudCover, "%");
        } else {
            cloudCoverItem.setValue("N/A");
        }
        this.weatherItems.add(cloudCoverItem);

        // pressure
        WeatherItem pressureItem = new WeatherItem(R.string.pressure, R.drawable.ic_barometer);
        if (pressure > -1) {
            pressureItem.setNumericValue(pressure, " mb");
        } else {
            pressureItem.setValue("N/A");
        }
        this.weatherItems.add(pressureItem);

        // ozone
        WeatherItem ozoneItem = new WeatherItem(R.string.ozone, R.drawable.atmosphere);
        if (ozone > -1) {
            ozoneItem.setNumericValue(ozone, " DU");
        } else {
            ozoneItem.setValue("N/A");
        }
        this.weatherItems.add(ozoneItem);

        // moon phase
        WeatherItem moonItem = new WeatherItem(R.string.moon_phase, WearServiceHelper.getMoonPhaseIcon(moonPhase));
        moonItem.setValue(WearServiceHelper.getMoonPhaseName(moonPhase));
        this.weatherItems.add(moonItem);

        // Forecast keys carry a "DayN" suffix from Day0 to Day13, e.g. "weather_idDay3" holds the
        // fourth day's condition id.
        for (int i = 0; i < 14; i++) {
            String prependString = "Day" + String.valueOf(i);

            int forecastWeatherId = Integer.parseInt(sharedPreferences.getString("weather_id" + prependString, "-1"));
            long forecastTime = Long.parseLong(sharedPreferences.getString("weather_time" + prependString, "-1"));
            double forecastMinTemperature = Double.parseDouble(sharedPreferences.getString("weather_low" + prependString, "-1"));
            double forecastMaxTemperature = Double.parseDouble(sharedPreferences.getString("weather_high" + prependString, "-1"));

            // no need to go forward if we don't have a valid ID
            if (forecastWeatherId == -1) {
                // allows for fewer than 14 forecast days to be received
                break;
            }

            // Forecast icons always use the day variant, whatever the current time.
            final int forecastIconResId = (weatherSource == WeatherProvider.OPEN_WEATHER_MAP) ?
                    WearServiceHelper.getOpenWeatherMapIcon(true, forecastWeatherId) : (weatherSource == WeatherProvider.DARK_SKY ? WearServiceHelper.getDarkSkyIcon(true, forecastWeatherId) : WearServiceHelper.getDefaultWeatherIcon(true, forecastWeatherId));

            // The name is a formatted date rather than a string resource, so the text constructor
            // is used and nameResId stays 0.
            final WeatherItem forecastWeatherItem = new WeatherItem(forecastDateFormat.format(new Date(forecastTime)), forecastIconResId);
            forecastWeatherItem.setValue(this.formatTemperatureRange(forecastMinTemperature, forecastMaxTemperature));
            this.weatherItems.add(forecastWeatherItem);
        }

        // current location
        WeatherItem location = new WeatherItem(R.string.weather_location, R.drawable.ic_place_black);
        location.setValue(locationName);
        this.weatherItems.add(location);

        // last update time
        WeatherItem updateTime = new WeatherItem(R.string.weather_last_update, R.drawable.ic_schedule_black);
        // Only the time of day is shown, in the same pattern as sunrise and sunset; a missing
        // update time shows "?".
        updateTime.setValue((lastUpdate > -1) ? this.dateFormat.format(new Date(lastUpdate)) : "?");
        this.weatherItems.add(updateTime);

        ListView listView = (ListView)this.findViewById(R.id.weather_list_view);
        // The adapter is attached only after every row is in weatherItems.
        listView.setAdapter(new WeatherAdapter(this));
    }

    // closes the activity when title is clicked
    public void weatherTitleClick(View view) {
        this.finish();
    }

    /**
     * One list row; its name comes either from a string resource or from plain text, and because
     * it is an inner class it reads the enclosing activity's weatherItems.
     */
    private class WeatherItem {
        private final int nameResId, iconResId;
        private final String nameText;
        private final long id;

        private String value;

        private WeatherItem(int nameResId, int iconResId) {
            this.nameResId = nameResId;
            this.nameText = null;

            this.iconResId = iconResId;

            // Taken before the add, so the id equals the row's position as long as each item is
            // added right after it is built, as onCreate always does.
            this.id = weatherItems.size();
        }

        private WeatherItem(String nameText, int iconResId) {
            // A zero resource id tells getView to fall back to nameText.
            this.nameResId = 0;
            this.nameText = nameText;

            this.iconResId = iconResId;

            this.id = weatherItems.size();
        }

        /**
         * Negative numbers become "?"; others keep Java's double form, e.g. 1013 gives "1013.0
         * mb".
         */
        private void setNumericValue(double valueAsNumber, String suffix) {
            if (valueAsNumber < 0) {
                this.value = "?";
                return;
            }

            this.value = String.valueOf(valueAsNumber);

            if (suffix != null && suffix.length() > 0) {
                this.value += suffix;
            }
        }

        private void setValue(String value) {
            // Null or empty text becomes "?", e.g. a missing location name stored as "" displays
            // as "?".
            this.value = ((value == null || value.length() == 0) ? "?" : value);
        }
    }

    /**
     * Binds weatherItems to the list's rows in list order.
     */
    private class WeatherAdapter extends BaseAdapter {
        private final int accentColor;

        private WeatherAdapter(Context context) {
            // The accent color is resolved once and reused for every icon tint.
            this.accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        }

        @Override
        public int getCount() {
            return weatherItems.size();
        }

        @Override
        public Object getItem(int position) {
            return weatherItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the id stored at construction, which matches the position.
            return weatherItems.get(position).id;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered; the name, value and icon are all set
            // below every time, so no old row data is left behind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.weather_item, parent, false);
            }

            WeatherItem weatherItem = weatherItems.get(position);

            TextView weatherNameTxt = (TextView)convertView.findViewById(R.id.weather_name_text_view);
            // A positive resource id wins; otherwise the plain text is shown, or "?" if there is
            // none.
            if (weatherItem.nameResId > 0) {
                weatherNameTxt.setText(weatherItem.nameResId);
            } else {
                weatherNameTxt.setText(weatherItem.nameText != null ? weatherItem.nameText : "?");
            }

            TextView weatherValueTxt = (TextView)convertView.findViewById(R.id.weather_value_text_view);
            weatherValueTxt.setText(weatherItem.value);

            ImageView weatherIcon = (ImageView)convertView.findViewById(R.id.weather_icon);
            weatherIcon.setImageResource(weatherItem.iconResId);
            // Every icon is tinted with the same accent color, whatever drawable it uses.
            weatherIcon.setColorFilter(this.accentColor);

            return convertView;
        }
    }
}
