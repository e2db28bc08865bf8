/*
 * Builds the settings screen for one watch-face element entirely in code. The caller must set
 * element (and the inherited context) before onCreate runs; otherwise only the empty resource is
 * shown. Each setting is stored in the default SharedPreferences under the element's string plus a
 * fixed suffix, and its default comes from CompactLayout for the preset chosen in app settings.
 * onCreate adds a visible switch, text, position, icon, ambient and tap-action rows, with logo
 * elements getting fewer rows. onPrepareOptionsMenu then removes the visible row and moves its job
 * to a switch in the action bar, which writes the value, greys out the rows and dispatches the
 * change.
 */
package com.solradex.watchfaceglobals.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.InputType;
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
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.watchfaceglobals.provider.WatchShape;
import com.solradex.watchfaceglobals.custom_preferences.ColorPreference;
import com.solradex.watchfaceglobals.custom_preferences.FontPreference;
import com.solradex.watchfaceglobals.layout.CompactLayout;

public class ElementPreferenceFragment extends WatchfacePreferenceFragment {
    /**
     * Must be assigned before onCreate; while null, onCreate adds no rows and onPrepareOptionsMenu
     * returns early because visiblePreference stays null.
     */
    public DataField element = null;
    /**
     * Created in onCreate and asked for each row's default value for this element and the chosen
     * preset.
     */
    protected CompactLayout defaults;

    /**
     * Like the keys below, built in onCreate from the element's string, and left null when element
     * or context is unset.
     */
    private String iconColorAmbientKey, showIconAmbientKey, textColorAmbientKey;

    /**
     * Added to the screen in onCreate so it gets a default value, then taken off in
     * onPrepareOptionsMenu, where the action-bar switch replaces it.
     */
    private SwitchPreference visiblePreference;
    private String visibleKey,
            visibleInAmbientKey,
            textSizeKey,
            textColorKey,
            typefaceKey,
            textAlignmentKey,
            xOffsetKey,
            yOffsetKey,
            showIconKey,
            iconSideKey,
            tapActionKey,
            iconColorKey;

    /**
     * Enables or disables every preference currently on the screen at once. It is called with the
     * element's visible state, so a hidden element's settings are greyed out; the full-version
     * rows stay locked for unpaid users.
     */
    private void lockPaidPreferences(boolean enabled) {
        // The categories added in onCreate hold no children, because every row is added straight
        // to the screen. This loop therefore reaches every row, and the category headers too.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            getPreferenceScreen().getPreference(i).setEnabled(enabled);
        }
        // Runs after the loop, so whatever the no-argument overload sets is not overwritten by the
        // blanket enable above.
        lockPaidPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource is empty. Every row below is added in code because keys and defaults depend
        // on the element.
        addPreferencesFromResource(AppResources.LayoutIds.pref_element_empty);
        // Without this call the fragment is never asked to create or prepare its options menu, so
        // the action-bar switch would not appear.
        setHasOptionsMenu(true);

        // if context and element are set, we can proceed
        if (context != null && element != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The preset is stored as a string. A missing key gives preset 0, and a non-numeric
            // value throws NumberFormatException.
            int layoutId = Integer.parseInt(prefs.getString(getResources().getString(AppResources.PreferenceKeys.settings_preset_key), "0"));

            // create CompactLayout so we have access to default values
            defaults = new CompactLayout();

            // set up keys for all common preferences
            String elementName = element.toString();
            // For example, if the element's string is "date", the keys become "dateVisible",
            // "dateTextSize" and so on. This keeps each element's settings apart in one
            // preferences file.
            visibleKey = elementName + "Visible";
            visibleInAmbientKey = elementName + "VisibleInAmbient";
            textSizeKey = elementName + "TextSize";
            textColorKey = elementName + "TextColor";
            typefaceKey = elementName + "Typeface";
            textAlignmentKey = elementName + "TextAlignment";
            xOffsetKey = elementName + "XOffset";
            yOffsetKey = elementName + "YOffset";
            showIconKey = elementName + "ShowIcon";
            iconSideKey = elementName + "IconSide";
            tapActionKey = elementName + "TapAction";
            iconColorKey = elementName + "IconColor";
            iconColorAmbientKey = elementName + "IconColorAmbient";
            showIconAmbientKey = elementName + "ShowIconAmbient";
            textColorAmbientKey = elementName + "TextColorAmbient";
            // Both icon switches, normal and ambient, take their default from the layout's
            // isStatic answer for this element and preset.
            boolean defaultIconIsVisible = defaults.isStatic(element, layoutId);
            String defaultTextColorString = getResources().getString(AppResources.PreferenceKeys.text_color_default);

            // options
            visiblePreference = new SwitchPreference(context);
            visiblePreference.setKey(visibleKey);
            visiblePreference.setTitle(AppResources.PreferenceKeys.visible);
            // A default value is only written when the key has no stored value yet, so user
            // choices survive when the screen is rebuilt.
            visiblePreference.setDefaultValue(defaults.isVisible(element, layoutId));
            getPreferenceScreen().addPreference(visiblePreference);

            EditTextPreference textSizePreference = new EditTextPreference(context);
            textSizePreference.setKey(textSizeKey);
            textSizePreference.setTitle(AppResources.PreferenceKeys.text_size_title);
            // EditTextPreference stores strings, so the layout's numeric default is turned into
            // text, and readers of this key must parse it back.
            textSizePreference.setDefaultValue(String.valueOf(defaults.getTextSize(element, layoutId)));
            // Brings up a number keyboard for the text field.
            textSizePreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // Selecting the whole value on focus means that typing replaces the old number instead
            // of adding to it.
            textSizePreference.getEditText().setSelectAllOnFocus(true);
            getPreferenceScreen().addPreference(textSizePreference);

            // Logo elements get no typeface or text colour rows; the same check below also drops
            // their alignment, icon and ambient icon rows.
            if (element != DataField.logoApp && element != DataField.logoDeveloper) {
                FontPreference typefacePreference = new FontPreference(context, null);
                typefacePreference.setKey(typefaceKey);
                typefacePreference.setTitle(AppResources.PreferenceKeys.typeface_title);
                typefacePreference.setDefaultValue(String.valueOf(getResources().getString(AppResources.PreferenceKeys.typeface_default)));
                typefacePreference.setNegativeButtonText(AppResources.PreferenceKeys.cancel);
                // With no positive button the dialog shows only cancel.
                typefacePreference.setPositiveButtonText(null);
                getPreferenceScreen().addPreference(typefacePreference);

                ColorPreference textColorPreference = new ColorPreference(context, null);
                textColorPreference.setKey(textColorKey);
                textColorPreference.setTitle(AppResources.PreferenceKeys.text_color_title);
                textColorPreference.setDefaultValue(defaultTextColorString);
                getPreferenceScreen().addPreference(textColorPreference);
            }

            // position
            PreferenceCategory positionPref = new PreferenceCategory(context);
            positionPref.setTitle(AppResources.PreferenceKeys.position);
            getPreferenceScreen().addPreference(positionPref);

            // The stored shape name must match a WatchShape constant exactly, or valueOf throws
            // IllegalArgumentException.
            WatchShape shape = WatchShape.valueOf(prefs.getString(getResources().getString(AppResources.PreferenceKeys.display_shape_key),
                    getResources().getString(AppResources.PreferenceKeys.display_shape_default)));
            // Any shape other than SQUARE counts as round. The layout's offset defaults are the
            // same for both shapes.
            boolean isRound = shape != WatchShape.SQUARE;

            EditTextPreference xOffsetPreference = new EditTextPreference(context);
            xOffsetPreference.setKey(xOffsetKey);
            xOffsetPreference.setTitle(AppResources.PreferenceKeys.x_offset_title);
            xOffsetPreference.setDefaultValue(String.valueOf(defaults.getXOffset(element, layoutId, false)));
            xOffsetPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            xOffsetPreference.getEditText().setSelectAllOnFocus(true);
            getPreferenceScreen().addPreference(xOffsetPreference);

            EditTextPreference yOffsetPreference = new EditTextPreference(context);
            yOffsetPreference.setKey(yOffsetKey);
            yOffsetPreference.setTitle(AppResources.PreferenceKeys.y_offset_title);
            yOffsetPreference.setDefaultValue(String.valueOf(defaults.getYOffset(element, layoutId)));
            yOffsetPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            yOffsetPreference.getEditText().setSelectAllOnFocus(true);
            getPreferenceScreen().addPreference(yOffsetPreference);

            if (element != DataField.logoApp && element != DataField.logoDeveloper) {
                ListPreference alignmentPreference = new ListPreference(context);
                alignmentPreference.setKey(textAlignmentKey);
                alignmentPreference.setTitle(AppResources.PreferenceKeys.text_alignment);
                alignmentPreference.setEntries(AppResources.ArrayIds.alignment_entries);
                alignmentPreference.setEntryValues(AppResources.ArrayIds.alignment_values);
                // The default text must equal one of the alignment_values entries for the list to
                // mark a selection when it opens.
                alignmentPreference.setDefaultValue(defaults.getTextAlignment(element, layoutId).toString());
                alignmentPreference.setNegativeButtonText(AppResources.PreferenceKeys.cancel);
                // As with the other lists, choosing an entry commits it and closes the dialog, so
                // only cancel is offered.
                alignmentPreference.setPositiveButtonText(null);
                getPreferenceScreen().addPreference(alignmentPreference);
            }

            // icon
            if (element != DataField.logoApp && element != DataField.logoDeveloper) {
                PreferenceCategory iconCategory = new PreferenceCategory(context);
                iconCategory.setTitle(AppResources.PreferenceKeys.icon);
                getPreferenceScreen().addPreference(iconCategory);

                SwitchPreference showIconPreference = new SwitchPreference(context);
                showIconPreference.setKey(showIconKey);
                showIconPreference.setTitle(AppResources.PreferenceKeys.show_icon);
                showIconPreference.setDefaultValue(defaultIconIsVisible);
                getPreferenceScreen().addPreference(showIconPreference);

                ListPreference iconSidePreference = new ListPreference(context);
                iconSidePreference.setKey(iconSideKey);
                iconSidePreference.setTitle(AppResources.PreferenceKeys.icon_side);
                iconSidePreference.setEntries(AppResources.ArrayIds.icon_side_entries);
                iconSidePreference.setEntryValues(AppResources.ArrayIds.icon_side_values);
                iconSidePreference.setDefaultValue(String.valueOf(defaults.getIconSide(element, layoutId)));
                iconSidePreference.setNegativeButtonText(AppResources.PreferenceKeys.cancel);
                iconSidePreference.setPositiveButtonText(null);
                getPreferenceScreen().addPreference(iconSidePreference);

                ColorPreference iconColorPreference = new ColorPreference(context, null);
                iconColorPreference.setKey(iconColorKey);
                iconColorPreference.setTitle(AppResources.PreferenceKeys.icon_color);
                iconColorPreference.setDefaultValue(defaultTextColorString);
                getPreferenceScreen().addPreference(iconColorPreference);
                // setDependency looks up the key among preferences already in the hierarchy. The
                // show-icon switch is therefore added first, and the icon colour is greyed out
                // while that switch is off.
                iconColorPreference.setDependency(showIconKey);
            }

            // ambient
            PreferenceCategory ambientCategory = new PreferenceCategory(context);
            ambientCategory.setTitle(AppResources.PreferenceKeys.ambient);
            getPreferenceScreen().addPreference(ambientCategory);

            SwitchPreference visibleInAmbientPreference = new SwitchPreference(context);
            visibleInAmbientPreference.setKey(visibleInAmbientKey);
            visibleInAmbientPreference.setTitle(AppResources.PreferenceKeys.visible_in_ambient);
            // Unlike the other switches, ambient visibility defaults to on for every element
            // rather than coming from the layout.
            visibleInAmbientPreference.setDefaultValue(true);
            getPreferenceScreen().addPreference(visibleInAmbientPreference);

            ColorPreference textColorAmbientPreference = new ColorPreference(context, null);
            textColorAmbientPreference.setKey(textColorAmbientKey);
            textColorAmbientPreference.setTitle(AppResources.PreferenceKeys.text_color_ambient);
            textColorAmbientPreference.setDefaultValue("#FFFFFF");
            getPreferenceScreen().addPreference(textColorAmbientPreference);
            // Ambient text colour is greyed out while the element is hidden in ambient mode.
            textColorAmbientPreference.setDependency(visibleInAmbientKey);

            if (element != DataField.logoApp && element != DataField.logoDeveloper) {
                SwitchPreference showIconInAmbientPreference = new SwitchPreference(context);
                showIconInAmbientPreference.setKey(showIconAmbientKey);
                showIconInAmbientPreference.setTitle(AppResources.PreferenceKeys.show_icon_in_ambient);
                showIconInAmbientPreference.setDefaultValue(defaultIconIsVisible);
                getPreferenceScreen().addPreference(showIconInAmbientPreference);
                // Together with the next dependency this forms a chain. Turning show-icon off
                // disables this switch, and a disabled switch also disables its own dependents, so
                // the ambient icon colour greys out as well.
                showIconInAmbientPreference.setDependency(showIconKey);

                ColorPreference iconColorAmbientPreference = new ColorPreference(context, null);
                iconColorAmbientPreference.setKey(iconColorAmbientKey);
                iconColorAmbientPreference.setTitle(AppResources.PreferenceKeys.icon_color_ambient);
                iconColorAmbientPreference.setDefaultValue("#FFFFFF");
                getPreferenceScreen().addPreference(iconColorAmbientPreference);
                iconColorAmbientPreference.setDependency(showIconAmbientKey);
            }

            // other
            PreferenceCategory otherPref = new PreferenceCategory(context);
            otherPref.setTitle(AppResources.PreferenceKeys.other);
            getPreferenceScreen().addPreference(otherPref);

            ListPreference tapActionPreference = new ListPreference(context);
            tapActionPreference.setKey(tapActionKey);
            tapActionPreference.setTitle(AppResources.PreferenceKeys.tap_action_title);
            tapActionPreference.setEntries(AppResources.ArrayIds.tap_action_entries);
            tapActionPreference.setEntryValues(AppResources.ArrayIds.tap_action_values);
            // The default tap action is stored as its string form, which must match an entry in
            // tap_action_values.
            tapActionPreference.setDefaultValue(defaults.getTapAction(element, layoutId).toString());
            tapActionPreference.setNegativeButtonText(AppResources.PreferenceKeys.cancel);
            tapActionPreference.setPositiveButtonText(null);
            getPreferenceScreen().addPreference(tapActionPreference);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu holds the item whose action view carries the switch and title that
        // onPrepareOptionsMenu sets up.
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
                // nothing to toggle without the visible preference
                if (visiblePreference == null) {
                    // Without an element there are no keys or rows, so the switch is left unset.
                    return;
                }

                // remove from layout
                getPreferenceScreen().removePreference(visiblePreference);
                // The removed preference keeps the value it had at removal; the switch writes
                // straight to SharedPreferences, so the current state is read from there.
                boolean visible = getPreferenceManager().getSharedPreferences().getBoolean(visibleKey, visiblePreference.isChecked());
                // The rows follow the stored visible state right away, before the user touches the
                // switch.
                lockPaidPreferences(visible);

                // set up switch
                Switch theSwitch = (Switch) switchPreferenceToggle.findViewById(AppResources.ViewIds.menu_switch);
                if (theSwitch != null) {
                    // The value is set before this listener is attached, so syncing the switch to
                    // the stored state does not write or dispatch anything.
                    theSwitch.setChecked(visible);
                    theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // lock or unlock preferences
                            lockPaidPreferences(b);

                            // update shared preference
                            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                            editor.putBoolean(visibleKey, b);
                            // apply writes in the background. The dispatch below passes the new
                            // value directly as "true" or "false", so it does not wait for the
                            // write.
                            editor.apply();

                            // tell handler that the preference changed
                            dispatchPreferenceChange(visibleKey, String.valueOf(b));
                        }
                    });
                }

                // set up title
                int titleNameRid = 0;
                switch (element) {
                    case time:
                        titleNameRid = AppResources.PreferenceKeys.time;
                        break;
                    case seconds:
                        titleNameRid = AppResources.PreferenceKeys.seconds;
                        break;
                    case date:
                        titleNameRid = AppResources.PreferenceKeys.date;
                        break;
                    case alternateTimeZone:
                        titleNameRid = AppResources.PreferenceKeys.alternate_time_zone;
                        break;
                    case batteryPhone:
                        titleNameRid = AppResources.PreferenceKeys.battery_phone;
                        break;
                    case batteryWatch:
                        titleNameRid = AppResources.PreferenceKeys.battery_watch;
                        break;
                    case eventName:
                        titleNameRid = AppResources.PreferenceKeys.event_name;
                        break;
                    case eventTime:
                        titleNameRid = AppResources.PreferenceKeys.event_time;
                        break;
                    case eventLocation:
                        titleNameRid = AppResources.PreferenceKeys.event_location;
                        break;
                    case weather:
                        titleNameRid = AppResources.PreferenceKeys.weather;
                        break;
                    case weatherDescription:
                        titleNameRid = AppResources.PreferenceKeys.weather_description;
                        break;
                    case weatherHighLow:
                        titleNameRid = AppResources.PreferenceKeys.high_low;
                        break;
                    case weatherSunriseSunset:
                        titleNameRid = AppResources.PreferenceKeys.sunrise_sunset;
                        break;
                    case weatherWind:
                        titleNameRid = AppResources.PreferenceKeys.wind;
                        break;
                    case weatherCloudCover:
                        titleNameRid = AppResources.PreferenceKeys.cloudCover;
                        break;
                    case weatherDewPoint:
                        titleNameRid = AppResources.PreferenceKeys.dewPoint;
                        break;
                    case weatherHumidity:
                        titleNameRid = AppResources.PreferenceKeys.humidity;
                        break;
                    case weatherLocation:
                        titleNameRid = AppResources.PreferenceKeys.weather_location;
                        break;
                    case weatherMoonPhase:
                        titleNameRid = AppResources.PreferenceKeys.moon_phase;
                        break;
                    case weatherOzone:
                        titleNameRid = AppResources.PreferenceKeys.ozone;
                        break;
                    case weatherPrecipProb:
                        titleNameRid = AppResources.PreferenceKeys.precipProbability;
                        break;
                    case weatherPressure:
                        titleNameRid = AppResources.PreferenceKeys.pressure;
                        break;
                    case weatherTime:
                        titleNameRid = AppResources.PreferenceKeys.weather_time;
                        break;
                    case weatherVisibility:
                        titleNameRid = AppResources.PreferenceKeys.visibility;
                        break;
                    case fitnessCaloriesExpended:
                        titleNameRid = AppResources.PreferenceKeys.calories_expended;
                        break;
                    case fitnessHeartRate:
                        titleNameRid = AppResources.PreferenceKeys.heart_rate;
                        break;
                    case fitnessStepCount:
                        titleNameRid = AppResources.PreferenceKeys.step_count;
                        break;
                    case fitnessDistanceTravelled:
                        titleNameRid = AppResources.PreferenceKeys.distance_travelled;
                        break;
                }
                TextView title = (TextView) switchPreferenceToggle.findViewById(AppResources.ViewIds.menu_title);

                // Resource ids are positive, so the check titleNameRid > 0 only skips the elements
                // that were not matched.
                if (title != null && titleNameRid > 0) {
                    title.setText(titleNameRid);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }
}
