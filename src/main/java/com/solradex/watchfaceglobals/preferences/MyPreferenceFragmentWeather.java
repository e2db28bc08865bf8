/*
 * Shows the weather settings screen from its resource and reacts when the weather preferences
 * change. A click on the Dark Sky row opens that service's web page in a browser. A new custom
 * location is looked up through a geocoding request sent with Volley, and the coordinates of the
 * first match go to the wearable as a DataMap. Some combinations of the hide-on-error flags and
 * the poll interval make the host stop weather polling.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solradex.watchfaceglobals.weather.NetworkQueueHelper;
import com.solradex.watchfaceglobals.AppResources;
import com.google.android.gms.wearable.DataMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferenceFragmentWeather extends WatchfacePreferenceFragment {

    /**
     * Returns at once; the result arrives later in one of the Volley listeners. Volley calls them
     * on the main thread, so they can show toasts directly.
     */
    private void lookupLocation(String address) {
        // ignore if nothing is typed
        if (!address.equals("")) {
            // create Google Maps JSON URL
            String baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("geocodeUrl", "https://maps.googleapis.com/maps/api/geocode/json?address=");
            // Escapes the user's text for a query string, for example "New York" becomes
            // "New%20York".
            String nextUrl = Uri.encode(address);
            String endUrl = "&key=YOUR_API_KEY";
            String url = baseUrl + nextUrl + endUrl;

            Log.d("MyPreferenceFragment", address);

            try {
                // A null body with GET sends no JSON payload; the reply is parsed into a
                // JSONObject before onResponse runs.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        JsonObjectRequest.Method.GET,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject json) {
                                try {
                                    Log.d("MyPreferenceFragment", "Received location JSON object");
                                    Log.d("MyPreferenceFragment", "Object is " + json.toString());
                                    // Only the first result is used. A reply with an empty results
                                    // array throws JSONException, which is logged and told in a
                                    // toast.
                                    JSONObject geometry = json
                                            .getJSONArray("results")
                                            .getJSONObject(0)
                                            .getJSONObject("geometry")
                                            .getJSONObject("location");

                                    // getDouble throws JSONException when a field is missing,
                                    // which takes the same toast path as an empty result list.
                                    double latDouble = geometry.getDouble("lat");
                                    double lngDouble = geometry.getDouble("lng");

                                    showToast("Found location coordinates for " + address + ": " + String.valueOf(latDouble) + ", " + String.valueOf(lngDouble));

                                    Log.d("MyPreferenceFragment", "latitude is " + String.valueOf(latDouble));
                                    Log.d("MyPreferenceFragment", "longitude is " + String.valueOf(lngDouble));

                                    DataMap cloudDataMap = new DataMap();
                                    // The coordinates travel as strings, for example 40.7128
                                    // becomes "40.7128", so the receiver must parse them.
                                    cloudDataMap.putString("customLatitude", String.valueOf(latDouble));
                                    cloudDataMap.putString("customLongitude", String.valueOf(lngDouble));
                                    dispatchWearableEvent(cloudDataMap);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    Log.d("MyPreferenceFragment", je.getMessage());
                                    showToast("Unable to find location for " + address);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A null error is ignored without a toast.
                                if (volleyError != null) {
                                    volleyError.printStackTrace();
                                    Log.d("MyPreferenceFragment", volleyError.toString());
                                    showToast("Error retrieving location for " + address);
                                }
                            }
                        }
                );

                // Sets a 2500 ms timeout and one retry; a backoff multiplier of 1.0 keeps the
                // retry at 2500 ms as well.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
                // Every lookup goes through the app's one request queue.
                NetworkQueueHelper.addToRequestQueue(jsonObjectRequest, context);
            } catch (Exception e) {
                Log.d("MyPreferenceFragment", e.getMessage());
                Log.d("MyPreferenceFragment", "Unable to find location for " + address);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResources.LayoutIds.pref_weather);
        setHasOptionsMenu(true);

        findPreference(getResources().getString(AppResources.PreferenceKeys.dark_sky_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://darksky.net/poweredby/"));

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // Covers, for example, a device with no app that can open the link; the toast
                    // gives the address so the user can open it by hand.
                    showToast("Unable to open Dark Sky webpage (" + e.getMessage() + "). Please visit https://darksky.net/poweredby/ for info.");
                }

                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // The base class handles the change first, and this screen then adds its weather-specific
        // work.
        super.onSharedPreferenceChanged(sharedPreferences, s);

        // Any of these four keys causes a re-read of the interval and both hide flags; the value
        // of the poll option itself is not read here.
        if (s.equals(HIDE_WEATHER_ON_ANY_ERROR_KEY) || s.equals(HIDE_WEATHER_ON_CONNECTION_ERROR_KEY)
                || s.equals(WEATHER_POLL_OPTION_KEY) || s.equals(WEATHER_POLL_INTERVAL_KEY)) {
            // The interval is stored as text. A missing key falls back to the resource default,
            // and non-numeric text throws NumberFormatException.
            int weatherPollInterval = Integer.parseInt(sharedPreferences.getString(WEATHER_POLL_INTERVAL_KEY, getResources().getString(AppResources.PreferenceKeys.weather_poll_interval_default)));
            boolean hideWeatherOnAnyError = sharedPreferences.getBoolean(HIDE_WEATHER_ON_ANY_ERROR_KEY, true);
            boolean hideWeatherOnConnectionError = sharedPreferences.getBoolean(HIDE_WEATHER_ON_CONNECTION_ERROR_KEY, true);
            // For example, hide-on-any-error on, hide-on-connection-error off and an interval of
            // 30 gives true, so polling is stopped. Any other mix of the flags, or an interval of
            // 0 or less, leaves polling as it is.
            boolean shouldStopPolling = hideWeatherOnAnyError && !hideWeatherOnConnectionError && weatherPollInterval > 0;

            // Without a host the stop request is dropped.
            if (shouldStopPolling && host != null) {
                host.stopWeatherPolling();
            }
        } else if (s.equals(CUSTOM_LOCATION_KEY)) {
            // Each saved change to the location text starts a new lookup; an empty value is
            // ignored inside lookupLocation.
            lookupLocation(sharedPreferences.getString(s, ""));
        }
    }

}
