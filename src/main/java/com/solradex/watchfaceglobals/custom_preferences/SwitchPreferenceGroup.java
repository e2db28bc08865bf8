package com.solradex.watchfaceglobals.custom_preferences;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.solradex.watchfaceglobals.AppResources.DrawableIds;
import com.solradex.watchfaceglobals.AppResources.LayoutIds;
import com.solradex.watchfaceglobals.AppResources.PreferenceKeys;
import com.solradex.watchfaceglobals.AppResources.ViewIds;
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.watchfaceglobals.layout.CompactLayout;
import com.solradex.watchfaceglobals.preferences.WatchfacePreferenceFragment;
import com.solradex.watchfaceglobals.preferences.ElementPreferenceFragment;
import com.solradex.watchfaceglobals.preferences.SecondsTickerPreferenceFragment;

/**
 * Draws a row with an icon, title, XML summary and a switch bound to a boolean preference under
 * this key. Tapping the rest of the row opens a settings fragment on top of the activity. Keys
 * have the form "<DataField>Visible". initFromKey runs in every constructor and derives the
 * switch's default state and the icon from CompactLayout. The seconds-ticker key gets its own icon
 * and defaults to on. getView inflates a new view on every call, so the convertView argument is
 * unused.
 */
public class SwitchPreferenceGroup extends Preference {
    /**
     * Used only when nothing is saved under the key. It stays false unless initFromKey sets it.
     */
    private boolean defaultChecked;
    /**
     * A value of 0 means no icon. Only positive ids are applied to the ImageView.
     */
    private int iconResId = 0;
    /**
     * Replaced by the switch from each newly inflated view.
     */
    private Switch switchView;

    public SwitchPreferenceGroup(Context context) {
        super(context);
        initFromKey(context);
    }

    public SwitchPreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromKey(context);
    }

    public SwitchPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromKey(context);
    }

    private void initFromKey(Context context) {
        // set up preference icon etc from relevant switchName
        String tickerSwitchName = context.getResources().getString(PreferenceKeys.seconds_ticker_key);
        String switchName = getKey();
        DataField elementType;

        try {
            // For example, the key "weatherVisible" becomes "weather" and then DataField.weather.
            // Any key that valueOf rejects leaves elementType null.
            elementType = DataField.valueOf(switchName.replace("Visible", ""));
        } catch (Exception e) {
            Log.d("SwitchPreferenceGroup", "Failed to parse DataField from " + switchName);
            elementType = null;
        }

        // fetch the drawable and set default state
        if (elementType != null) {
            CompactLayout layout = new CompactLayout();

            // The switch defaults to whether CompactLayout shows this element.
            this.defaultChecked = layout.isVisible(elementType, -1);

            // Both weather fields use the same icon instead of the one CompactLayout provides.
            if (elementType == DataField.weather || elementType == DataField.weatherDescription)
                this.iconResId = DrawableIds.ic_ac_unit_black;
            else
                this.iconResId = layout.getIconResource(elementType, -1);
        } else if (tickerSwitchName.equals(switchName)) {
            // Any other key that does not parse keeps iconResId at 0 and defaultChecked at false.
            this.iconResId = DrawableIds.ic_seconds_ticker_black;
            this.defaultChecked = true;
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null)
            return null;

        View preferenceView = inflater.inflate(LayoutIds.switch_preference_group, parent, false);

        if (preferenceView == null)
            return null;

        boolean enabled = isEnabled();

        TextView title = ((TextView) preferenceView.findViewById(ViewIds.preference_title));
        title.setEnabled(enabled);
        title.setText(this.getTitle());

        TextView summary = (TextView) preferenceView.findViewById(ViewIds.preference_summary);
        summary.setEnabled(enabled);
        // nothing changes in summary, keep the xml value

        // set up the icon
        ImageView iconView = (ImageView) preferenceView.findViewById(ViewIds.preference_icon);
        iconView.setEnabled(enabled);
        if (iconResId > 0)
            iconView.setImageResource(iconResId);

        // A disabled row's icon is drawn at half opacity so it looks dimmed.
        if (isEnabled())
            iconView.setAlpha(1f);
        else
            iconView.setAlpha(.5f);

        // and the switch
        switchView = (Switch) preferenceView.findViewById(ViewIds.preference_switch);
        switchView.setEnabled(enabled);
        // Shows the saved boolean, or defaultChecked when no value is stored for the key.
        switchView.setChecked(getSharedPreferences().getBoolean(getKey(), defaultChecked));
        // The listener is attached after setChecked, so setting the initial state does not write
        // it back as a change.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences currentPreferences = getPreferenceManager().getSharedPreferences();
                SharedPreferences.Editor editor = currentPreferences.edit();
                // Writes only this row's key. Apply saves asynchronously, so the click returns
                // immediately.
                editor.putBoolean(getKey(), isChecked);
                editor.apply();
            }
        });

        // set up the rest of the view click listener (to instantiate the groups element fragment)
        if (enabled) {
            preferenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title serves as both the fragment tag and the back-stack name.
                    String tagName = getTitle().toString();
                    String switchName = getKey();
                    DataField elementType;

                    try {
                        // Parses the key again at click time, using the same rule as initFromKey.
                        elementType = DataField.valueOf(switchName.replace("Visible", ""));
                    } catch (Exception e) {
                        Log.d("SwitchPreferenceGroup", "Failed to parse DataField from " + switchName);
                        elementType = null;
                    }

                    // Keys that parse to no element, including the ticker key, open
                    // SecondsTickerPreferenceFragment instead.
                    WatchfacePreferenceFragment fragment = new ElementPreferenceFragment();
                    if (elementType != null) {
                        ((ElementPreferenceFragment) fragment).element = elementType;
                    } else {
                        // Every key that does not parse to an element, including the ticker key,
                        // opens the ticker settings.
                        fragment = new SecondsTickerPreferenceFragment();
                    }

                    // The fragment is added only when the context is an Activity; otherwise the
                    // click does nothing.
                    if (getContext() instanceof Activity) {
                        FragmentManager manager = ((Activity) getContext()).getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(android.R.id.content, fragment, tagName);
                        // Adding to the back stack lets Back remove the fragment and show the list
                        // again.
                        transaction.addToBackStack(tagName);
                        transaction.commit();
                    }
                }
            });
        } else {
            // Disabled rows clear any click listener, so tapping them opens nothing.
            preferenceView.setOnClickListener(null);
        }

        return preferenceView;
    }
}
