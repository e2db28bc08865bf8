/*
 * Handles a poll_weather command by checking fine location permission, picking coordinates from
 * the stored custom location or the device's last known fix, building the request URL for the
 * provider stored in settings, and queueing a Volley GET. The response goes through the static
 * parse, which maps each provider's JSON onto one shared set of DataMap keys, then gets the
 * source, place name and update time added before dataSender receives it. Each outcome the code
 * handles (refused permission, no location, a parsed or unreadable response, a failed request)
 * ends in stopSelf.
 */
package com.solradex.watchfaceglobals.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.wearable.DataMap;
import com.solradex.watchfaceglobals.AppResources;
import com.solradex.watchfaceglobals.provider.WeatherProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;

/**
 * Polls the weather provider chosen in settings for the current weather and the daily forecast at
 * the custom location, or else the device's last known location, and hands the result to
 * dataSender. Temperatures are sent in Kelvin, wind speed in m/s, humidity and rain chance as
 * fractions, sunrise, sunset and forecast times as epoch ms.
 */
public class PollWeatherServiceBase extends PollServiceBase {
    /**
     * Dark Sky names its weather by icon; its weather id is the icon's index here.
     */
    public static final String[] DARK_SKY_ICONS = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind",
            "fog", "cloudy", "partly-cloudy-day", "partly-cloudy-night"};
    /**
     * Added to a Celsius reading to get Kelvin, e.g. 20 °C + 273.15 = 293.15 K; the OpenWeatherMap
     * branch adds nothing because it stores its readings as delivered.
     */
    private static final double KELVIN = 273.15;

    /**
     * Not assigned in this class; it is dereferenced on a refused permission and on each parsed
     * response, so it must be set before a poll command arrives.
     */
    protected PollResultListener dataSender;

    @Override
    protected String getTimestampKey() {
        return "lastWeatherUpdate";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action starts no poll and calls no stopSelf.
        if (intent != null && "com.example.omegawatchface.action.poll_weather".equals(intent.getAction())) {
            // Fine location is checked even when a custom location is stored, so a refusal stops
            // the poll in both cases.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                dataSender.onNoPermission();
                stopSelf();
            } else {
                pollWeather();
            }
        }
        // START_NOT_STICKY: if the process is killed mid-poll the service is not recreated, and
        // the next poll has to come from a new command.
        return START_NOT_STICKY;
    }

    /**
     * Walks only the enabled providers in the order LocationManager lists them and returns the
     * first cached fix, which need not be the newest; it requests no new fix and returns null when
     * there is no manager or no provider has a fix.
     */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                //noinspection MissingPermission (checked in onStartCommand)
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            }
        }
        return null;
    }

    private void pollWeather() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final WeatherProvider provider = WeatherProvider.valueOf(prefs.getString(
                getResources().getString(AppResources.PreferenceKeys.weather_provider_key), WeatherProvider.OPEN_WEATHER_MAP.toString()));

        double latitude, longitude;
        final String locationName;
        String customLatitude = prefs.getString("customLatitude", null), customLongitude = prefs.getString("customLongitude", null);
        // Both coordinates must be stored for the custom location to be used; with only one, the
        // device's fix is used. Double.parseDouble throws NumberFormatException on stored text
        // that is not a number.
        if (customLatitude != null && customLongitude != null) {
            latitude = Double.parseDouble(customLatitude);
            longitude = Double.parseDouble(customLongitude);
            locationName = prefs.getString(getResources().getString(AppResources.PreferenceKeys.custom_location_key), "");
        } else {
            Location location = lastKnownLocation();
            // Without a fix there is nothing to ask for, so the poll is logged as no_location and
            // the service stops before any request.
            if (location == null) {
                logEvent("PollWeatherServiceBase", "polling_weather", provider.toString(), "no_location", "", true);
                stopSelf();
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            locationName = "";
        }
        // Locale.US keeps a decimal point whatever the device locale, e.g. 51.50735, -0.12776
        // gives "51.5074,-0.1278"; the same text serves as the fallback place name.
        final String coordinates = String.format(Locale.US, "%.4f,%.4f", latitude, longitude);

        String url;
        switch (provider) {
            case DARK_SKY:
                // Dark Sky takes the coordinates in the path, and units=si asks for Celsius and
                // m/s, which parse then converts to Kelvin and keeps as m/s.
                url = prefs.getString("darkSkyUrl", "https://api.darksky.net/forecast/YOUR_API_KEY/") + coordinates + "?units=si";
                break;
            case APIXU:
                url = prefs.getString("apixuUrl", "https://api.apixu.com/v1/forecast.json?key=YOUR_API_KEY&days=7") + "&q=" + coordinates;
                break;
            default:
                // No units parameter is added for OpenWeatherMap, and parse stores its
                // temperatures unconverted as Kelvin.
                url = prefs.getString("openWeatherMapUrl", "https://api.openweathermap.org/data/2.5/onecall?appid=YOUR_API_KEY")
                        + String.format(Locale.US, "&lat=%.4f&lon=%.4f", latitude, longitude);
        }
        logEvent("PollWeatherServiceBase", "polling_weather", provider.toString(), "polling_begin", url, true);

        // Volley calls either the listener or the error listener for the request, and both end the
        // service.
        NetworkQueueHelper.addToRequestQueue(new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            // parse throws JSONException when a required field is missing or has
                            // the wrong type; it is caught below, so nothing is sent.
                            DataMap dataMap = parse(provider, json);
                            dataMap.putString("weather_source", provider.toString());
                            // the custom location's address, else the provider's place name, else the coordinates
                            if (!locationName.isEmpty() || dataMap.getString("lastLocationName") == null)
                                dataMap.putString("lastLocationName", locationName.isEmpty() ? coordinates : locationName);
                            dataMap.putString("weather_last_update", String.valueOf(System.currentTimeMillis()));
                            dataSender.onDataReady(dataMap);
                            // Reached only after onDataReady returns, so a response that fails to
                            // parse leaves the last update time unchanged.
                            saveLastUpdate();
                            logEvent("PollWeatherServiceBase", "polling_weather", provider.toString(), "polling_complete", "", true);
                        } catch (JSONException e) {
                            Log.d("PollWeatherServiceBase", "Unreadable weather: " + e.getMessage());
                        }
                        // Runs after both a sent result and an unreadable one.
                        stopSelf();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request sends nothing to dataSender and does not call
                        // saveLastUpdate.
                        Log.d("PollWeatherServiceBase", "Weather request failed: " + error);
                        stopSelf();
                    }
                }), this);
    }

    /**
     * Every value goes into the DataMap as text, e.g. 0.65 becomes "0.65", so readers parse each
     * key back from a string.
     */
    private static void put(DataMap dataMap, String key, double value) {
        dataMap.putString(key, String.valueOf(value));
    }

    /**
     * Writes suffixed keys for one forecast day, e.g. day 2 fills weather_idDay2,
     * weather_timeDay2, weather_lowDay2 and weather_highDay2; the callers pass values already in
     * Kelvin and epoch ms.
     */
    private static void putForecastDay(DataMap dataMap, int day, int weatherId, long timeMillis, double lowKelvin, double highKelvin) {
        dataMap.putString("weather_idDay" + day, String.valueOf(weatherId));
        dataMap.putString("weather_timeDay" + day, String.valueOf(timeMillis));
        put(dataMap, "weather_lowDay" + day, lowKelvin);
        put(dataMap, "weather_highDay" + day, highKelvin);
        // The first forecast day's range also fills the unsuffixed weather_low and weather_high.
        if (day == 0) {
            put(dataMap, "weather_low", lowKelvin);
            put(dataMap, "weather_high", highKelvin);
        }
    }

    /**
     * Turns one provider's answer into the keys the watch reads.
     */
    static DataMap parse(WeatherProvider provider, JSONObject json) throws JSONException {
        // Each branch writes weather_id, weather_description, temperature, wind, humidity,
        // pressure, cloudCover, visibility, precipProbability and one set of Day keys per forecast
        // entry; sunrise, sunset, dewPoint and moonPhase come only from OpenWeatherMap and Dark
        // Sky, ozone only from Dark Sky, and lastLocationName only from APIXU.
        DataMap dataMap = new DataMap();
        switch (provider) {
            case OPEN_WEATHER_MAP: {
                JSONObject current = json.getJSONObject("current");
                JSONObject weather = current.getJSONArray("weather").getJSONObject(0);
                dataMap.putString("weather_id", String.valueOf(weather.getInt("id")));
                dataMap.putString("weather_description", weather.getString("description"));
                put(dataMap, "temperature", current.getDouble("temp"));
                put(dataMap, "dewPoint", current.getDouble("dew_point"));
                // Epoch seconds times 1000 give ms, e.g. 1600000000 becomes 1600000000000.
                dataMap.putString("sunrise", String.valueOf(current.getLong("sunrise") * 1000));
                dataMap.putString("sunset", String.valueOf(current.getLong("sunset") * 1000));
                put(dataMap, "wind_speed", current.getDouble("wind_speed"));
                put(dataMap, "wind_direction", current.getDouble("wind_deg"));
                // Humidity arrives as a percent, e.g. 65 becomes 0.65, matching Dark Sky's
                // fraction.
                put(dataMap, "humidity", current.getDouble("humidity") / 100);
                put(dataMap, "pressure", current.getDouble("pressure"));
                put(dataMap, "cloudCover", current.getDouble("clouds"));
                // Metres to kilometres, e.g. 10000 becomes 10.
                put(dataMap, "visibility", current.getDouble("visibility") / 1000);
                JSONArray daily = json.getJSONArray("daily");
                // A missing pop or moon_phase on the first day is stored as "-1.0" instead of
                // throwing, unlike the required fields above.
                put(dataMap, "precipProbability", daily.getJSONObject(0).optDouble("pop", -1));
                put(dataMap, "moonPhase", daily.getJSONObject(0).optDouble("moon_phase", -1));
                for (int i = 0; i < daily.length(); i++) {
                    JSONObject day = daily.getJSONObject(i);
                    putForecastDay(dataMap, i, day.getJSONArray("weather").getJSONObject(0).getInt("id"), day.getLong("dt") * 1000,
                            day.getJSONObject("temp").getDouble("min"), day.getJSONObject("temp").getDouble("max"));
                }
                break;
            }
            case DARK_SKY: {
                JSONObject current = json.getJSONObject("currently");
                JSONArray daily = json.getJSONObject("daily").getJSONArray("data");
                JSONObject today = daily.getJSONObject(0);
                // The icon's position in DARK_SKY_ICONS becomes the id, e.g. "rain" gives 2; an
                // icon not in the list gives -1.
                dataMap.putString("weather_id", String.valueOf(Arrays.asList(DARK_SKY_ICONS).indexOf(current.getString("icon"))));
                dataMap.putString("weather_description", current.getString("summary"));
                // units=si delivers Celsius, so 20 becomes 293.15.
                put(dataMap, "temperature", current.getDouble("temperature") + KELVIN);
                put(dataMap, "dewPoint", current.getDouble("dewPoint") + KELVIN);
                dataMap.putString("sunrise", String.valueOf(today.getLong("sunriseTime") * 1000));
                dataMap.putString("sunset", String.valueOf(today.getLong("sunsetTime") * 1000));
                put(dataMap, "wind_speed", current.getDouble("windSpeed"));
                put(dataMap, "wind_direction", current.getDouble("windBearing"));
                put(dataMap, "humidity", current.getDouble("humidity"));
                put(dataMap, "pressure", current.getDouble("pressure"));
                // Dark Sky gives a fraction, e.g. 0.4 becomes 40, while the other branches store
                // clouds and cloud unscaled.
                put(dataMap, "cloudCover", current.getDouble("cloudCover") * 100);
                put(dataMap, "visibility", current.getDouble("visibility"));
                put(dataMap, "ozone", current.getDouble("ozone"));
                // Unlike the other two branches, which read the first forecast day, this takes the
                // current reading's chance.
                put(dataMap, "precipProbability", current.getDouble("precipProbability"));
                put(dataMap, "moonPhase", today.getDouble("moonPhase"));
                for (int i = 0; i < daily.length(); i++) {
                    JSONObject day = daily.getJSONObject(i);
                    putForecastDay(dataMap, i, Arrays.asList(DARK_SKY_ICONS).indexOf(day.getString("icon")), day.getLong("time") * 1000,
                            day.getDouble("temperatureLow") + KELVIN, day.getDouble("temperatureHigh") + KELVIN);
                }
                break;
            }
            // Every provider other than OpenWeatherMap and Dark Sky falls here and is read in
            // APIXU's format.
            default: {
                JSONObject current = json.getJSONObject("current");
                JSONArray days = json.getJSONObject("forecast").getJSONArray("forecastday");
                // The only branch that names the place; onResponse replaces this name when a
                // custom location name is stored.
                dataMap.putString("lastLocationName", json.getJSONObject("location").getString("name"));
                dataMap.putString("weather_id", String.valueOf(current.getJSONObject("condition").getInt("code")));
                dataMap.putString("weather_description", current.getJSONObject("condition").getString("text"));
                put(dataMap, "temperature", current.getDouble("temp_c") + KELVIN);
                // km/h to m/s, e.g. 36 / 3.6 = 10.
                put(dataMap, "wind_speed", current.getDouble("wind_kph") / 3.6);
                put(dataMap, "wind_direction", current.getDouble("wind_degree"));
                put(dataMap, "humidity", current.getDouble("humidity") / 100);
                put(dataMap, "pressure", current.getDouble("pressure_mb"));
                put(dataMap, "cloudCover", current.getDouble("cloud"));
                put(dataMap, "visibility", current.getDouble("vis_km"));
                // A percent chance, e.g. 40 becomes 0.4.
                put(dataMap, "precipProbability", days.getJSONObject(0).getJSONObject("day").getDouble("daily_chance_of_rain") / 100);
                for (int i = 0; i < days.length(); i++) {
                    JSONObject day = days.getJSONObject(i).getJSONObject("day");
                    putForecastDay(dataMap, i, day.getJSONObject("condition").getInt("code"), days.getJSONObject(i).getLong("date_epoch") * 1000,
                            day.getDouble("mintemp_c") + KELVIN, day.getDouble("maxtemp_c") + KELVIN);
                }
            }
        }
        return dataMap;
    }
}
