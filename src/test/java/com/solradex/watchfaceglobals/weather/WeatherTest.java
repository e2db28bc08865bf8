/*
 * Tests the weather polls of phone and watch and the weather screens against a local WeatherServer
 * that answers from a stub places file. setUp() points every provider URL and the geocode URL at
 * that server and tearDown() stops it, so each test runs against a fresh server. Phone polls are
 * checked on the watch path, the watch poll through a local broadcast to its own face, and the
 * screens through their adapters and toasts. Weather values are stored and sent as strings,
 * temperatures in kelvin.
 */
package com.solradex.watchfaceglobals.weather;

import static com.solradex.host.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.solradex.host.Host;
import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentWeather;
import com.solradex.wearlibrary.WearServiceHelper;
import com.solradex.wearlibrary.activities.ActivityRequestPermissions;
import com.solradex.wearlibrary.activities.ActivityWeather;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Action both poll services are started with.
     */
    private static final String POLL_WEATHER = "com.example.omegawatchface.action.poll_weather";
    private WeatherServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server reads the stub file, and its url() is the base every provider URL below is
        // built on.
        server = new WeatherServer(new File("stubs/localserver/places.json"));
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Each preference keeps its request path and query, with only the host replaced by the
        // local server's.
        prefs.edit().putString("openWeatherMapUrl", server.url() + "/data/2.5/onecall?appid=YOUR_API_KEY")
                .putString("darkSkyUrl", server.url() + "/forecast/YOUR_API_KEY/")
                .putString("apixuUrl", server.url() + "/v1/forecast.json?key=YOUR_API_KEY&days=7")
                .putString("geocodeUrl", server.url() + "/maps/api/geocode/json?address=").commit();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp() can start a new server.
        server.stop();
    }

    private static void poll(String service) throws Exception {
        // Started by class name and then run by the host, because Robolectric only records started
        // services.
        app().startService(new Intent(POLL_WEATHER).setClassName(app(), service));
        Host.runStartedServices();
    }

    @Test
    public void phonePollSendsEachProvidersWeatherToTheWatch() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Custom coordinates are used as the location, and with the default provider the location
        // name is those coordinates written to four decimals.
        prefs.edit().putString("customLatitude", "39.78").putString("customLongitude", "-89.65").commit();
        try (Host.Messages toWatch = Host.listen("com.example.omegawatchface.wear")) {
            poll("com.solradex.watchfacemobile.services.PollMobileWeatherService");
            Host.idleUntil(() -> toWatch.size() == 1);
            DataMap weather = toWatch.get(0);
            // The default provider when weatherProvider is unset.
            assertEquals("OPEN_WEATHER_MAP", weather.getString("weather_source"));
            assertEquals(284.65, Double.parseDouble(weather.getString("temperature")), 0.001);
            assertEquals("500", weather.getString("weather_id"));
            assertEquals(0.81, Double.parseDouble(weather.getString("humidity")), 0.001);
            assertEquals("800", weather.getString("weather_idDay2"));
            assertEquals(276.65, Double.parseDouble(weather.getString("weather_lowDay1")), 0.001);
            assertEquals("39.7800,-89.6500", weather.getString("lastLocationName"));
            // Sunrise is expected at today's UTC midnight plus 12 h 52 min: dividing and
            // multiplying by 86,400,000 drops the time of day, then (12 × 60 + 52) × 60,000 =
            // 46,320,000 ms is added.
            assertEquals(System.currentTimeMillis() / 86400000L * 86400000L + (12 * 60 + 52) * 60000, Long.parseLong(weather.getString("sunrise")));

            // With this provider the location name comes back as a place name rather than
            // coordinates.
            prefs.edit().putString("weatherProvider", "APIXU").commit();
            poll("com.solradex.watchfacemobile.services.PollMobileWeatherService");
            Host.idleUntil(() -> toWatch.size() == 2);
            assertEquals("Springfield", toWatch.get(1).getString("lastLocationName"));
            assertEquals("1183", toWatch.get(1).getString("weather_id"));
            assertEquals(4.1, Double.parseDouble(toWatch.get(1).getString("wind_speed")), 0.001);
        }
        // A successful poll records its time under lastWeatherUpdate in appDataSP.
        assertTrue(app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).contains("lastWeatherUpdate"));
    }

    @Test
    public void watchPollUsesTheDeviceLocationAndReachesItsOwnFace() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The watch poll picks its provider from the same preference.
        prefs.edit().putString("weatherProvider", "DARK_SKY").commit();
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(64.1);
        here.setLongitude(-21.9);
        // No custom coordinates are set, so the poll uses the last known GPS fix, which needs the
        // provider enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final List<DataMap> toFace = new ArrayList<>();
        // The watch poll delivers to its own face by local broadcast, with the map serialized in
        // the dataMap extra, so the receiver decodes it with fromByteArray.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toFace.add(DataMap.fromByteArray(intent.getByteArrayExtra("dataMap")));
            }
        }, new IntentFilter(WearServiceHelper.ACTION_DATA_MAP));

        poll("com.solradex.wearlibrary.services.PollWearWeatherService");
        Host.idleUntil(() -> !toFace.isEmpty());
        assertEquals("DARK_SKY", toFace.get(0).getString("weather_source"));
        assertEquals(271.15, Double.parseDouble(toFace.get(0).getString("temperature")), 0.001);
        assertEquals("3", toFace.get(0).getString("weather_id"));
        assertEquals("310.0", toFace.get(0).getString("ozone"));
        assertEquals("64.1000,-21.9000", toFace.get(0).getString("lastLocationName"));
    }

    @Test
    public void withoutPermissionThePermissionScreenOpensAndAFailedRequestSendsNothing() throws Exception {
        // Without the location permission the poll opens the permission screen instead of
        // fetching.
        poll("com.solradex.wearlibrary.services.PollWearWeatherService");
        assertEquals(ActivityRequestPermissions.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted, but the provider URL now names a path the server does not
        // serve, so the request fails.
        prefs.edit().putString("customLatitude", "39.78").putString("customLongitude", "-89.65")
                .putString("openWeatherMapUrl", server.url() + "/no/such/api?appid=YOUR_API_KEY").commit();
        try (Host.Messages toWatch = Host.listen("com.example.omegawatchface.wear")) {
            poll("com.solradex.watchfacemobile.services.PollMobileWeatherService");
            // The real-time sleep gives the request time to finish before the looper is idled; a
            // failed request must send nothing.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(toWatch.isEmpty());
        }
    }

    private static String row(ListAdapter adapter, int position, int viewId) {
        // A null convertView and parent make the adapter build a fresh row view on each call.
        View view = adapter.getView(position, null, null);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    @Test
    public void weatherScreenListsTheStoredWeatherInTheChosenUnits() {
        // Stored weather as the screen reads it from appDataSP: kelvin temperatures, humidity as a
        // fraction, wind speed in m/s and direction in degrees, with sunrise an hour ago and
        // sunset an hour ahead.
        app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).edit().putString("temperature", "285.15")
                .putString("weather_source", "OPEN_WEATHER_MAP").putString("weather_id", "800")
                .putString("wind_speed", "4.1").putString("wind_direction", "200").putString("humidity", "0.81")
                .putString("weather_low", "280.15").putString("weather_high", "290.15")
                .putString("weather_idDay0", "500").putString("weather_lowDay0", "280.15").putString("weather_highDay0", "290.15")
                .putString("weather_timeDay0", "0").putString("sunrise", String.valueOf(System.currentTimeMillis() - 3600000))
                .putString("sunset", String.valueOf(System.currentTimeMillis() + 3600000)).commit();
        // Fahrenheit is chosen, so 285.15 K becomes (285.15 − 273.15) × 9/5 + 32 = 53.6, shown
        // rounded as 54°F.
        prefs.edit().putString("temperatureType", "FAHRENHEIT").commit();
        ActivityWeather screen = Robolectric.buildActivity(ActivityWeather.class).setup().get();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.weather_list_view)).getAdapter();

        assertEquals("54°F", row(adapter, 0, R.id.weather_value_text_view));
        // between sunrise and sunset the day icon is shown
        assertEquals(R.drawable.clear_day, shadowOf(((ImageView) adapter.getView(0, null, null).findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());
        // A direction of 200 degrees is shown as S.
        assertEquals("4.1 m/s S", row(adapter, 2, R.id.weather_value_text_view));
        // Low and high of 280.15 and 290.15 K give 44.6 and 62.6 °F, rounded to 45 and 63.
        assertEquals("45°F - 63°F", row(adapter, 3, R.id.weather_value_text_view));
        // The stored fraction 0.81 is shown as 81.0%.
        assertEquals("81.0%", row(adapter, 7, R.id.weather_value_text_view));
        // A row with no stored value shows N/A.
        assertEquals("N/A", row(adapter, 11, R.id.weather_value_text_view));
        assertEquals("45°F - 63°F", row(adapter, 13, R.id.weather_value_text_view));
        // The list is expected to hold 16 rows in all.
        assertEquals(16, adapter.getCount());

        // Tapping the title finishes the screen.
        screen.weatherTitleClick(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customLocationIsLookedUpAndItsCoordinatesSentToThePhone() throws Exception {
        // Opens the settings activity straight at the weather fragment.
        Intent open = new Intent(app(), SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, MyPreferenceFragmentWeather.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        android.preference.Preference poweredBy = ((android.preference.PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).findPreference("poweredByDarkSky");
        // The attribution preference opens the provider's page as a view intent.
        poweredBy.getOnPreferenceClickListener().onPreferenceClick(poweredBy);
        assertEquals("https://darksky.net/poweredby/", shadowOf(app()).getNextStartedActivity().getDataString());
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            // Setting a place name starts a geocode lookup against the local server; idleUntil
            // waits for both the toast and a map that carries the latitude.
            prefs.edit().putString("customLocation", "springfield").commit();
            Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && !toPhone.isEmpty()
                    && toPhone.get(toPhone.size() - 1).getString("customLatitude") != null);
            assertEquals("Found location coordinates for springfield: 39.7817, -89.6501", ShadowToast.getTextOfLatestToast());
            DataMap coordinates = toPhone.get(toPhone.size() - 1);
            assertEquals("-89.6501", coordinates.getString("customLongitude"));
            // The coordinates reach the phone under the settings action.
            assertEquals("settings", coordinates.getString("com.example.omegawatchface.action"));

            // Maps sent so far are counted so that only the later ones are checked.
            int sent = toPhone.size();
            prefs.edit().putString("customLocation", "").commit();
            // The geocode URL now points at an unreachable local port, so the lookup for the new
            // place fails.
            prefs.edit().putString("geocodeUrl", "http://127.0.0.1:1/nothing?address=").putString("customLocation", "Reykjavik").commit();
            // The failure is reported by a toast.
            Host.idleUntil(() -> "Error retrieving location for Reykjavik".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idle();
            // None of the maps sent after the failure may carry a latitude.
            for (DataMap map : toPhone.subList(sent, toPhone.size()))
                assertEquals(null, map.getString("customLatitude"));
        }
    }
}
