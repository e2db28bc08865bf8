/*
 * Turns raw weather, wind and moon values into display strings and drawable ids, and routes poll
 * work either to a service on the watch or to the phone. pollSource reads the stored poll-source
 * setting and returns a service class or null. requestPoll takes that result: a class means a
 * local startService with the poll action, and null means a DataMap carrying the action is sent to
 * the phone. Polled results reach the face through sendDataMap as a local broadcast. The
 * formatters and icon mappers keep no state, and the speed, wind and moon helpers treat a negative
 * input as unknown.
 */
package com.solradex.wearlibrary;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.DataMap;
import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.provider.DataSource;
import com.solradex.watchfaceglobals.provider.TemperatureUnit;
import com.solradex.watchfaceglobals.provider.WeatherProvider;
import com.solradex.watchfaceglobals.weather.PollWeatherServiceBase;

import java.util.Locale;

/**
 * The watch's helpers: delivery of its own polls to the face, poll requests, and the formats and
 * icons of the weather values.
 */
public class WearServiceHelper {
    /**
     * The action of the local broadcast that carries a map from the watch's poll services to the
     * face, under the extra "dataMap".
     */
    public static final String ACTION_DATA_MAP = "com.example.omegawatchface.wear";

    /**
     * Eight points running clockwise from north, one for each 45-degree sector;
     * formatWindDirection indexes into it.
     */
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static void sendDataMap(Context context, DataMap dataMap) {
        // The map travels as its byte form, so a receiver has to rebuild it from the byte array.
        // As a local broadcast, it only reaches receivers in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(ACTION_DATA_MAP).putExtra("dataMap", dataMap.toByteArray()));
    }

    /**
     * Starts watchService with the poll action, or, when watchService is null, asks the phone to
     * poll.
     */
    public static void requestPoll(Context context, Class<?> watchService, String action) {
        if (watchService != null) {
            context.startService(new Intent(context, watchService).setAction(action));
        } else {
            DataMap request = new DataMap();
            // The phone request carries only the action, under this one key.
            request.putString("com.example.omegawatchface.action", action);
            WearDataSender.sendDataMap(context, "com.example.omegawatchface.mobile", request);
        }
    }

    /**
     * watchService when the poll-source setting under pollOptionKey says WATCH_ONLY, else null
     * (the phone polls).
     */
    public static Class<?> pollSource(Context context, int pollOptionKey, Class<?> watchService) {
        // A missing setting falls back to PHONE_ONLY, so the phone polls until the watch is
        // chosen. The stored text must be a DataSource constant name, because valueOf throws
        // IllegalArgumentException on any other string.
        String source = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(pollOptionKey), DataSource.PHONE_ONLY.toString());
        return DataSource.valueOf(source) == DataSource.WATCH_ONLY ? watchService : null;
    }

    public static String formatTemperature(TemperatureUnit unit, double kelvin, boolean showUnit) {
        double value;
        String symbol;
        // The input is always in kelvin, and CELSIUS or any other unit takes the default branch.
        // For example, 293.15 K gives 20 in Celsius and 293.15 × 9 / 5 − 459.67 = 68 in
        // Fahrenheit.
        switch (unit) {
            case FAHRENHEIT:
                value = kelvin * 9 / 5 - 459.67;
                symbol = "°F";
                break;
            case KELVIN:
                value = kelvin;
                symbol = "K";
                break;
            default:
                value = kelvin - 273.15;
                symbol = "°C";
        }
        // Rounds to a whole number using the default locale, so 294.15 K in Celsius gives "21°C",
        // or just "21" when showUnit is false.
        return String.format(Locale.getDefault(), "%.0f", value) + (showUnit ? symbol : "");
    }

    /**
     * Formats a speed in m/s in the unit of the given provider: m/s, mph (Dark Sky) or km/h (APIXU).
     */
    public static String formatSpeed(WeatherProvider unit, double metersPerSecond) {
        if (metersPerSecond < 0)
            return "?";
        switch (unit) {
            case DARK_SKY:
                // For example, 10 m/s gives "22.4 mph" here, "36.0 km/h" for APIXU and "10.0 m/s"
                // for any other provider.
                return String.format(Locale.getDefault(), "%.1f mph", metersPerSecond * 2.23694);
            case APIXU:
                return String.format(Locale.getDefault(), "%.1f km/h", metersPerSecond * 3.6);
            default:
                return String.format(Locale.getDefault(), "%.1f m/s", metersPerSecond);
        }
    }

    public static String formatWindDirection(double degrees) {
        if (degrees < 0)
            return "?";
        // Rounding picks the nearest sector and % 8 wraps the last one back to north. For example,
        // 350° gives 7.78, which rounds to 8 and wraps to 0, "N"; 100° gives 2.22, rounded 2, "E".
        return COMPASS[(int) Math.round(degrees / 45) % 8];
    }

    public static int getOpenWeatherMapIcon(boolean isDay, int weatherId) {
        if (weatherId >= 200 && weatherId < 300)
            return R.drawable.thunder;
        // The order matters: 502–599 is tested before the wider 300–599 range, so 502 and above
        // get heavy rain while 300–501 get plain rain. Ids outside every range get the unknown
        // icon.
        if (weatherId >= 502 && weatherId < 600)
            return R.drawable.rain_heavy;
        if (weatherId >= 300 && weatherId < 600)
            return R.drawable.rain;
        if (weatherId >= 600 && weatherId < 700)
            return R.drawable.snow;
        if (weatherId >= 700 && weatherId < 800)
            return R.drawable.atmosphere;
        if (weatherId == 800)
            return isDay ? R.drawable.clear_day : R.drawable.clear_night;
        if (weatherId == 801 || weatherId == 802)
            return R.drawable.cloudy_part;
        if (weatherId == 803 || weatherId == 804)
            return R.drawable.cloudy;
        return R.drawable.weather_unknown;
    }

    /**
     * The weather id is the index of Dark Sky's icon name in PollWeatherServiceBase.DARK_SKY_ICONS.
     */
    public static int getDarkSkyIcon(boolean isDay, int weatherId) {
        // An id outside the array gives the empty string, which matches no case, so it falls
        // through to the unknown icon.
        String icon = weatherId >= 0 && weatherId < PollWeatherServiceBase.DARK_SKY_ICONS.length
                ? PollWeatherServiceBase.DARK_SKY_ICONS[weatherId] : "";
        switch (icon) {
            case "clear-day":
            case "clear-night":
                // Both clear names follow isDay, not the day or night part of the name itself.
                return isDay ? R.drawable.clear_day : R.drawable.clear_night;
            case "rain":
                return R.drawable.rain;
            case "snow":
            case "sleet":
                return R.drawable.snow;
            case "wind":
                return R.drawable.wind_day;
            case "fog":
                return R.drawable.atmosphere;
            case "cloudy":
                return R.drawable.cloudy;
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return R.drawable.cloudy_part;
            default:
                return R.drawable.weather_unknown;
        }
    }

    /**
     * APIXU's condition codes.
     */
    public static int getDefaultWeatherIcon(boolean isDay, int weatherId) {
        switch (weatherId) {
            case 1000:
                return isDay ? R.drawable.clear_day : R.drawable.clear_night;
            case 1003:
                return R.drawable.cloudy_part;
            case 1006:
            case 1009:
                return R.drawable.cloudy;
            case 1030:
            case 1135:
            case 1147:
                return R.drawable.atmosphere;
            case 1087:
            case 1273:
            case 1276:
            case 1279:
            case 1282:
                return R.drawable.thunder;
            case 1192:
            case 1195:
            case 1243:
            case 1246:
                return R.drawable.rain_heavy;
            case 1066:
            case 1114:
            case 1117:
            case 1210:
            case 1213:
            case 1216:
            case 1219:
            case 1222:
            case 1225:
            case 1255:
            case 1258:
                return R.drawable.snow;
            default:
                // Codes not listed above count as rain when they are above 1000; for example, 1063
                // gives rain and 999 gives the unknown icon.
                return weatherId > 1000 ? R.drawable.rain : R.drawable.weather_unknown;
        }
    }

    /**
     * The phase runs from 0 (new moon) through 0.5 (full moon) to 1; a negative phase is unknown.
     */
    public static int getMoonPhaseIcon(double phase) {
        if (phase < 0)
            return R.drawable.weather_unknown;
        // Each icon spans a sixteenth of the cycle on either side of its anchor. For example, 0.3
        // gives waxing, 0.5 gives full and 0.7 gives waning.
        if (phase < 0.0625 || phase >= 0.9375)
            return R.drawable.moon_new;
        if (phase < 0.4375)
            return R.drawable.moon_waxing;
        return phase < 0.5625 ? R.drawable.moon_full : R.drawable.moon_waning;
    }

    public static String getMoonPhaseName(double phase) {
        if (phase < 0)
            return null;
        String[] names = {"New moon", "Waxing crescent", "First quarter", "Waxing gibbous", "Full moon",
                "Waning gibbous", "Last quarter", "Waning crescent"};
        // Multiplying by 8 and rounding picks the nearest of the eight names, and % 8 folds a
        // phase near 1 back to new moon. For example, 0.5 gives 4, "Full moon", while 0.97 gives
        // 7.76, which rounds to 8 and becomes 0.
        return names[(int) Math.round(phase * 8) % 8];
    }
}
