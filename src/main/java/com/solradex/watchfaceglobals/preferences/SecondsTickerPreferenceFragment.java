/*
 * Shows the seconds-ticker settings from a resource and puts an on/off switch with a title in the
 * action bar. The switch state is read from SECONDS_TICKER_VISIBLE_KEY, which counts as on when
 * nothing is stored. Flipping the switch enables or disables every top-level row, saves the flag
 * and dispatches the change.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.solradex.watchfaceglobals.AppResources;

public class SecondsTickerPreferenceFragment extends WatchfacePreferenceFragment {

    /**
     * Only the top-level items of the screen are changed. Unlike the element screen, no rows are
     * kept locked afterwards.
     */
    private void setPreferencesEnabled(boolean enabled) {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            getPreferenceScreen().getPreference(i).setEnabled(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResources.LayoutIds.pref_seconds_ticker);
        // Needed so the options-menu callbacks below run and the switch appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.MenuIds.switch_preference, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            // The background is set on the root view returned by the base class; a null view is
            // passed through untouched.
            v.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(AppResources.ViewIds.switch_preference_toggle);
        if (item != null) {
            View switchPreferenceToggle = item.getActionView();
            if (switchPreferenceToggle != null) {
                // A ticker that has never been toggled counts as visible, so the rows start
                // enabled.
                boolean visible = getPreferenceManager().getSharedPreferences().getBoolean(SECONDS_TICKER_VISIBLE_KEY, true);
                setPreferencesEnabled(visible);

                // set up switch
                Switch theSwitch = (Switch) switchPreferenceToggle.findViewById(AppResources.ViewIds.menu_switch);
                if (theSwitch != null) {
                    // The stored value is applied before the listener is attached, so the first
                    // sync neither saves nor dispatches anything.
                    theSwitch.setChecked(visible);
                    theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // lock or unlock preferences
                            setPreferencesEnabled(b);

                            // update shared preference
                            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                            editor.putBoolean(WatchfacePreferenceFragment.SECONDS_TICKER_VISIBLE_KEY, b);
                            // apply saves in the background; the listener passes the new value
                            // directly as "true" or "false" rather than reading it back.
                            editor.apply();

                            // tell handler that the preference changed
                            dispatchPreferenceChange(WatchfacePreferenceFragment.SECONDS_TICKER_VISIBLE_KEY, String.valueOf(b));
                        }
                    });
                }

                // set up title
                TextView title = (TextView) switchPreferenceToggle.findViewById(AppResources.ViewIds.menu_title);
                if (title != null) {
                    // The title is fixed because this screen always covers the seconds ticker.
                    title.setText(AppResources.PreferenceKeys.seconds_ticker);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }
}
