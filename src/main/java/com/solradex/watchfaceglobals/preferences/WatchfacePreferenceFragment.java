/*
 * Settings fragment that keeps each preference row's summary in step with its stored value and
 * forwards changes to the host activity. On attach it reads a paid flag from the "appDataSP" store
 * and registers for changes to the default shared preferences; on detach it unregisters. Each
 * change is turned into a string (booleans become "true" or "false") and passed to the host's
 * PreferenceListener, if it has one. For non-boolean keys the string also becomes the row's
 * summary. onStart fills in summaries for the screen's top-level rows, then removes the rows the
 * layout lists, then locks full-version rows when the app is not paid.
 */
package com.solradex.watchfaceglobals.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.solradex.watchfaceglobals.AppResources;
import com.solradex.watchfaceglobals.custom_preferences.ColorPreference;
import com.solradex.watchfaceglobals.custom_preferences.FontPreference;
import com.solradex.watchfaceglobals.layout.CompactLayout;
import com.solradex.watchfaceglobals.layout.WatchfaceResources;
import com.google.android.gms.wearable.DataMap;

import java.util.List;

public class WatchfacePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    // The keys the screens handle, equal to the keys in the preference XML.
    public static final String BATTERY_POLL_INTERVAL = "batteryPollInterval";
    public static final String CALENDAR_SHOW = "showCalendar";
    public static final String CALENDAR_HIDE_ALL = "calendarHideAll";
    public static final String CALENDAR_POLL_INTERVAL = "calendarPollInterval";
    public static final String TIME_ZONE = "timeZone";
    public static final String TYPEFACE = "typeface";
    public static final String TEXT_COLOR = "textColor";
    public static final String SHOW_ICON_AMBIENT = "showIconAmbient";
    public static final String SECONDS_TICKER_VISIBLE_KEY = "secondsTickerVisible";
    public static final String HIDE_WEATHER_ON_ANY_ERROR_KEY = "hideWeatherOnAnyError";
    public static final String HIDE_WEATHER_ON_CONNECTION_ERROR_KEY = "hideWeatherOnConnectionError";
    public static final String WEATHER_POLL_OPTION_KEY = "weatherPollOption";
    public static final String WEATHER_POLL_INTERVAL_KEY = "weatherPoll";
    public static final String CUSTOM_LOCATION_KEY = "customLocation";
    public static final String SHOW_FITNESS = "showFitness";
    public static final String FITNESS_ALLOW_STEPS = "fitnessAllowSteps";
    public static final String FITNESS_ALLOW_DISTANCE = "fitnessAllowDistance";
    public static final String FITNESS_POLL_INTERVAL = "fitnessPollInterval";

    /**
     * Built in onAttach(Context) before the change listener is registered, so the change callback
     * can already ask it which keys hold booleans.
     */
    protected WatchfaceResources watchfaceResources;
    /**
     * Host activity when it implements PreferenceListener, otherwise null, in which case both
     * dispatch methods do nothing.
     */
    private PreferenceListener listener;

    /**
     * Set only when the activity implements PreferenceCallbacks, so subclasses must allow for
     * null.
     */
    protected PreferenceCallbacks host;
    /**
     * Set in onAttach(Context); showToast and the unregister step in onDetach depend on it.
     */
    protected Context context;
    /**
     * Read once when attached, with false when the flag was never stored; it is not refreshed
     * while the fragment stays attached.
     */
    private boolean isPaid;

    /**
     * Removes from the screen each row whose key the layout returns from getPreferenceKeys; a null
     * list removes nothing, and keys with no matching row are skipped.
     */
    private void removeUnavailablePreferences() {
        CompactLayout layout = new CompactLayout();
        List<String> availablePrefs = layout.getPreferenceKeys(getResources());

        if(availablePrefs == null)
            return;

        for(String curPrefName  : availablePrefs) {
            Preference curPreference = findPreference(curPrefName);
            if(curPreference != null)
                getPreferenceScreen().removePreference(curPreference);
        }
    }

    /**
     * When not paid, every existing row for the layout's getAllKeys list is disabled and its
     * summary replaced with the full-version text; when paid nothing happens, so rows are never
     * re-enabled here.
     */
    private void lockPaidPreferences(boolean isPaid) {
        if(!isPaid) {
            CompactLayout layout = new CompactLayout();
            List<String> paidPreferences = layout.getAllKeys(getResources());

            for(String preferenceName : paidPreferences) {
                Preference pref = findPreference(preferenceName);
                if(pref != null) {
                    pref.setEnabled(false);
                    pref.setSummary(AppResources.PreferenceKeys.full_version_setting);
                }
            }
        }
    }

    /**
     * Locks the full-version rows again after a screen has enabled its rows.
     */
    protected void lockPaidPreferences() {
        // Uses the flag read at attach time.
        lockPaidPreferences(isPaid);
    }

    /**
     * Chooses the summary by row type: list rows show the entry label at the same index as the
     * matching value, font rows look the value up in the typeface arrays, and any other row shows
     * the raw value. For example, with entry values {"15","30"} and entries {"15 min","30 min"}, a
     * new value of "30" sets the summary to "30 min".
     */
    private void updateSummary(final String key, final String newValue) {
        Preference pref = findPreference(key);
        if(pref != null) {
            // change summary
            if(pref instanceof ListPreference) {
                ListPreference listPreference = (ListPreference )pref;
                CharSequence[] prefVals = listPreference.getEntryValues();
                CharSequence[] prefNames = listPreference.getEntries();

                // Labels pair with values by index, so when the array lengths differ the mismatch
                // is only logged and the summary is left unchanged.
                if (prefVals.length != prefNames.length) {
                    Log.d("MyPreferenceFragment", "Mismatched lengths for " + key);
                } else {
                    for(int t = 0; t < prefVals.length; t++) {
                        // There is no break, so if a value occurs twice the later label wins; if
                        // nothing matches, the old summary stays.
                        if(newValue.equals(prefVals[t].toString())) {
                            pref.setSummary(prefNames[t]);
                        }
                    }
                }
            } else if(pref instanceof FontPreference) {
                // this is a font picker

                String[] prefEntries = getResources().getStringArray(AppResources.ArrayIds.typeface_entries);
                // Font rows take their labels from these resource arrays rather than from the
                // preference itself, and the first matching value wins.
                String[] prefValues = getResources().getStringArray(AppResources.ArrayIds.typeface_values);

                if(prefValues.length != prefEntries.length) {
                    Log.d("MyPreferenceFragment", "Mismatched lengths for " + key);
                } else {
                    for(int t = 0; t < prefValues.length; t++) {
                        if(prefValues[t].equals(newValue)) {
                            pref.setSummary(prefEntries[t]);
                            break;
                        }
                    }
                }
            } else {
                // Edit-text, colour and other rows show the stored string itself.
                pref.setSummary(newValue);
            }
        }
    }

    /**
     * Lets subclasses pass wearable data to the host's listener; this is a no-op when the host has
     * none.
     */
    protected void dispatchWearableEvent(DataMap dataEvent) {
        if(listener != null)
            listener.onWearableEvent(dataEvent);
    }

    protected void showToast(String message) {
        // Messages longer than 40 characters get the long duration, so 41 characters show long and
        // 40 show short.
        final Toast toast = Toast.makeText(context, message, message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void dispatchPreferenceChange(String key, String value) {
        if(listener != null)
            listener.onPreferenceChanged(key, value);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity == null)
            return;

        // The host may implement either interface, both or neither; each field is set
        // independently.
        if(activity instanceof PreferenceCallbacks) {
            this.host = (PreferenceCallbacks )activity;
        }

        if(activity instanceof PreferenceListener) {
            listener = (PreferenceListener )activity;
        }

        // Shows the up arrow in the action bar, and the host activity handles the resulting home
        // item.
        if(activity instanceof android.support.v7.app.AppCompatActivity) {
            android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity )activity).getSupportActionBar();
            if(actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        watchfaceResources = new WatchfaceResources(getResources());

        // The paid flag is kept in a separate store from the default preferences this fragment
        // listens to, so changing it does not pass through onSharedPreferenceChanged.
        SharedPreferences prefs = context.getSharedPreferences("appDataSP", Context.MODE_PRIVATE);
        isPaid = prefs.getBoolean("paid", false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        // The check on context skips unregistering when onAttach(Context) never ran.
        if(context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        super.onDetach();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        Log.d("MyPreferenceFragment", "SharedPreference " + key + " changed");

        // Returns without dispatching anything when the key or store is null, or before the screen
        // exists.
        if(key == null || sharedPreferences == null || getPreferenceScreen() == null) {
            Log.d("MyPreferenceFragment", "Null key or null preference screen");
            return;
        }

        // Whether a key is boolean is decided by WatchfaceResources, not by the stored type;
        // reading a stored boolean with getString would throw a ClassCastException.
        boolean isBooleanPref = watchfaceResources.isBooleanPreference(key);
        String newValue;

        if(isBooleanPref) {
            // boolean preferences are passed on as "true" or "false"
            newValue = String.valueOf(sharedPreferences.getBoolean(key, false));
        } else {
            // A non-boolean key with no stored value gives null, and that null is still
            // dispatched.
            newValue = sharedPreferences.getString(key, null);
        }

        // The listener is told before the summary changes, and boolean rows get no summary update,
        // so their own summary text stays.
        dispatchPreferenceChange(key, newValue);
        // change summary to relate to selected item
        if(!isBooleanPref)
            updateSummary(key, newValue);
    }

    /**
     * For each top-level row, takes a value by type: list and edit-text rows use their current
     * value, while font and colour rows read the stored string, falling back to the layout's
     * default font style or colour. Rows of other types get no summary. Afterwards the listed rows
     * are removed, full-version rows are locked, and the root adapter is told to redraw.
     */
    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();

        String prefKey, sampleValue;
        Preference curPreference;

        CompactLayout layout = new CompactLayout();

        for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            curPreference = getPreferenceScreen().getPreference(i);
            prefKey = curPreference.getKey();
            // Reset on each pass so that a row of an unhandled type does not reuse the previous
            // row's value.
            sampleValue = null;

            if(curPreference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference )curPreference;
                sampleValue = listPreference.getValue();
            } else if(curPreference instanceof EditTextPreference) {
                EditTextPreference editTextPreference = (EditTextPreference )curPreference;
                sampleValue = editTextPreference.getText();
            } else if(curPreference instanceof FontPreference) {
                // default typeface name
                String defaultValue = layout.getFontStyle().toString();

                sampleValue = sharedPreferences.getString(prefKey, defaultValue);
            } else if(curPreference instanceof ColorPreference) {
                String defaultValue = layout.getDefaultColor();

                sampleValue = sharedPreferences.getString(prefKey, defaultValue);
            }

            // This is null for a list row with no selection or an edit-text row with no text;
            // those rows keep their XML summary.
            if(sampleValue != null) {
                Log.d("MyPreferenceFragment", "Pref " + prefKey + " has val " + sampleValue);
                updateSummary(prefKey, sampleValue);
            }
        }

        // Removing rows only after the loop keeps the index-based loop from shifting and skipping
        // rows.
        removeUnavailablePreferences();
        // The screen's preferences exist only from onCreate on, and the lock comes after the
        // summaries above so that the full-version summary stays.
        lockPaidPreferences(isPaid);

        ((BaseAdapter )getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }
}
