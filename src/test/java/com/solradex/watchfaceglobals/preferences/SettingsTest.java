/*
 * Drives the watch settings activity under Robolectric and checks what each screen does to shared
 * preferences, started services, and messages sent to the phone or the face. The helpers open a
 * screen by fragment class, fetch its fragment after pending transactions have run, mark the app
 * as paid, and search captured phone messages for a poll action. Element screens are reached by
 * building a row's view and clicking it, then finding the fragment by the field's title tag; the
 * toolbar switch is reached by building the options menu by hand. Each Host.listen sits in
 * try-with-resources so its message listener is removed when the block ends.
 */
package com.solradex.watchfaceglobals.preferences;

import static com.solradex.host.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.solradex.host.Host;
import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.custom_preferences.ColorPickerActivity;
import com.solradex.watchfaceglobals.custom_preferences.FontPreference;
import com.solradex.watchfaceglobals.custom_preferences.SwitchPreferenceGroup;
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric builds a fresh application for each test, so these default preferences start
        // empty every time.
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    static SettingsActivity open(Class<? extends PreferenceFragment> screen) {
        // EXTRA_SHOW_FRAGMENT makes the preference activity show that fragment directly, and setup
        // takes the activity through create, start and resume.
        Intent intent = new Intent(app(), SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    static PreferenceFragment fragment(Activity activity, String tag) {
        // Pending transactions are run first so that a screen just opened can be found. With no
        // tag, the first fragment is used.
        activity.getFragmentManager().executePendingTransactions();
        if (tag != null)
            return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private static void setPaid() {
        // commit writes synchronously, so any screen opened afterwards already sees the paid flag.
        app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).edit().putBoolean("paid", true).commit();
    }

    private static boolean asked(Host.Messages messages, String action) {
        // Matches a message by the action key that requestPoll puts into phone requests.
        for (DataMap message : messages)
            if (action.equals(message.getString("com.example.omegawatchface.action")))
                return true;
        return false;
    }

    @Test
    public void settingsScreenHasItsSevenHeadersAndActsOnPollsForItsFragments() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        settings.onBuildHeaders(headers);
        assertEquals(7, headers.size());
        assertEquals(MyPreferenceFragmentBattery.class.getName(), headers.get(0).fragment);

        // With the calendar set to WATCH_ONLY, updating calendar polling is expected to start the
        // watch calendar service with the calendar poll action.
        prefs.edit().putString("calendarPollOption", "WATCH_ONLY").commit();
        settings.updateCalendarPolling();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals("com.solradex.wearlibrary.services.PollWearCalendarService", started.getComponent().getClassName());
        assertEquals("com.example.omegawatchface.action.poll_calendar", started.getAction());
        // The weather request is expected on the phone path. idleUntil keeps pumping the main
        // looper until the request arrives, and fails after ten seconds.
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            settings.startWeatherPolling();
            Host.idleUntil(() -> asked(toPhone, "com.example.omegawatchface.action.poll_weather"));
        }
        settings.stopWeatherPolling();
        // Stopping weather polling must stop the watch weather service.
        assertEquals("com.solradex.wearlibrary.services.PollWearWeatherService", shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /** The element screen's toolbar, as the settings activity prepares its menu. */
    private static View toolbar(SettingsActivity settings, PreferenceFragment element) {
        // Lets queued main-thread work finish before the menu is built.
        shadowOf(Looper.getMainLooper()).idle();
        // The PopupMenu only serves to provide an empty Menu to inflate into.
        Menu menu = new PopupMenu(settings, settings.getWindow().getDecorView()).getMenu();
        element.onCreateOptionsMenu(menu, settings.getMenuInflater());
        element.onPrepareOptionsMenu(menu);
        // The toggle item's action view holds the title and the switch that the tests read.
        return menu.findItem(R.id.switch_preference_toggle).getActionView();
    }

    @Test
    public void unpaidLocksTheFullVersionKeysAndPaidUnlocksThem() {
        Preference provider = fragment(open(MyPreferenceFragmentWeather.class), null).findPreference("weatherProvider");
        assertFalse(provider.isEnabled());
        assertEquals("Available in the full version", provider.getSummary().toString());

        SettingsActivity display = open(MyPreferenceFragmentDisplay.class);
        // getView with a throwaway parent builds the row the way the list would, and clicking it
        // opens the element screen tagged with the field's title.
        fragment(display, null).findPreference("dateVisible").getView(null, new FrameLayout(display)).performClick();
        PreferenceFragment date = fragment(display, "Date");
        Switch visible = toolbar(display, date).findViewById(R.id.menu_switch);
        // Toggling the switch off and back on must still leave the four placement keys locked
        // while unpaid, with text size editable.
        visible.setChecked(false);
        visible.setChecked(true);
        for (String key : new String[]{"dateXOffset", "dateYOffset", "dateTextAlignment", "dateIconSide"})
            assertFalse(key, date.findPreference(key).isEnabled());
        assertTrue(date.findPreference("dateTextSize").isEnabled());

        // After the paid flag is set, the test checks a newly opened weather screen.
        setPaid();
        provider = fragment(open(MyPreferenceFragmentWeather.class), null).findPreference("weatherProvider");
        assertTrue(provider.isEnabled());
        assertEquals("OpenWeatherMap", provider.getSummary().toString());
    }

    @Test
    public void batteryCalendarAndTimeScreensActOnTheirKeys() throws Exception {
        prefs.edit().putString("batteryStyle", "WATCH_ONLY").commit();
        PreferenceFragment battery = fragment(open(MyPreferenceFragmentBattery.class), null);
        // The stored constant name appears in the summary as its readable label.
        assertEquals("Watch only", battery.findPreference("batteryStyle").getSummary().toString());
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            // With the battery style set to WATCH_ONLY, a change of interval is expected both to
            // start the watch battery service and to send a battery poll request to the phone.
            prefs.edit().putString("batteryPollInterval", "10").commit();
            assertEquals("com.solradex.wearlibrary.services.PollWearBatteryService", shadowOf(app()).getNextStartedService().getComponent().getClassName());
            Host.idleUntil(() -> asked(toPhone, "com.example.omegawatchface.action.poll_battery"));

            open(MyPreferenceFragmentCalendar.class);
            // Calendar display is switched on before the interval changes, and that change is then
            // expected to bring a calendar poll request to the phone.
            prefs.edit().putBoolean("showCalendar", true).putBoolean("calendarHideAll", false).commit();
            prefs.edit().putString("calendarPollInterval", "20").commit();
            Host.idleUntil(() -> asked(toPhone, "com.example.omegawatchface.action.poll_calendar"));
        }

        open(MyPreferenceFragmentTime.class);
        // Each change of time zone is checked right away and reported in a toast, both for a known
        // id and for an unknown one.
        prefs.edit().putString("timeZone", "Europe/Paris").commit();
        assertEquals("Successfully found time zone Central European Standard Time.", ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("timeZone", "Mars/Base").commit();
        assertEquals("Unable to find time zone \"Mars/Base\".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void displayScreenWritesEveryFieldsTypefaceAndItsRowsOpenTheElementScreens() {
        SettingsActivity settings = open(MyPreferenceFragmentDisplay.class);
        PreferenceFragment display = fragment(settings, null);
        // Setting the shared typeface copies its value into every field's own typeface key, and
        // the summary shows the readable name.
        prefs.edit().putString("typeface", "ALIEN").commit();
        for (DataField field : DataField.values())
            assertEquals("ALIEN", prefs.getString(field.name() + "Typeface", null));
        assertEquals("Alien", display.findPreference("typeface").getSummary().toString());

        View row = display.findPreference("timeVisible").getView(null, new FrameLayout(settings));
        // The time field's switch starts checked, so the time is visible by default.
        assertTrue(((Switch) row.findViewById(R.id.preference_switch)).isChecked());
        row.performClick();
        assertEquals(DataField.time, ((ElementPreferenceFragment) fragment(settings, "Time")).element);
        // The seconds ticker row opens its own fragment type rather than a generic element screen.
        display.findPreference("secondsTickerVisible").getView(null, new FrameLayout(settings)).performClick();
        assertTrue(fragment(settings, "Seconds ticker") instanceof SecondsTickerPreferenceFragment);
        // a row made in code, before it has a key
        new SwitchPreferenceGroup(settings);
    }

    @Test
    public void elementScreenHasTheLayoutDefaultsAndItsToolbarSwitchHidesTheField() throws Exception {
        setPaid();
        SettingsActivity settings = open(MyPreferenceFragmentDisplay.class);
        // Opening the element screen stores the field's defaults as strings. These are the same x,
        // y, alignment and icon side that LayoutRulesTest expects from CompactLayout for this
        // field.
        fragment(settings, null).findPreference("batteryPhoneVisible").getView(null, new FrameLayout(settings)).performClick();
        PreferenceFragment element = fragment(settings, "Phone battery");
        assertEquals("RIGHT", prefs.getString("batteryPhoneTextAlignment", null));
        assertEquals("85.0", prefs.getString("batteryPhoneXOffset", null));
        assertEquals("82.0", prefs.getString("batteryPhoneYOffset", null));
        assertEquals("2", prefs.getString("batteryPhoneIconSide", null));
        assertEquals("VOLUME_UP", prefs.getString("batteryPhoneTapAction", null));
        ((SwitchPreference) element.findPreference("batteryPhoneShowIcon")).setChecked(false);
        // Turning the icon off disables its colour setting.
        assertFalse(element.findPreference("batteryPhoneIconColor").isEnabled());

        View toolbar = toolbar(settings, element);
        // With the field visible and the app paid, building the toolbar leaves placement enabled.
        assertTrue(element.findPreference("batteryPhoneXOffset").isEnabled());
        assertEquals("Phone battery", ((TextView) toolbar.findViewById(R.id.menu_title)).getText().toString());
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            ((Switch) toolbar.findViewById(R.id.menu_switch)).setChecked(false);
            // Switching the field off sends its visibility to the phone as the string "false",
            // stores false, and disables the field's other settings.
            Host.idleUntil(() -> !toPhone.isEmpty());
            assertEquals("false", toPhone.get(toPhone.size() - 1).getString("batteryPhoneVisible"));
        }
        assertFalse(prefs.getBoolean("batteryPhoneVisible", true));
        assertFalse(element.findPreference("batteryPhoneTextSize").isEnabled());
        // the menu prepared again shows the switch as it was left
        assertFalse(((Switch) toolbar(settings, element).findViewById(R.id.menu_switch)).isChecked());
    }

    @Test
    public void colourSettingOpensThePickerWhichSavesTheNormalizedHexForEveryField() throws Exception {
        SettingsActivity settings = open(MyPreferenceFragmentDisplay.class);
        Preference colour = fragment(settings, null).findPreference("textColor");
        View row = colour.getView(null, new FrameLayout(settings));
        // The default text colour shows as #FFFFFF in the summary and as white in the swatch.
        assertEquals("#FFFFFF", ((TextView) row.findViewById(R.id.preference_summary)).getText().toString());
        assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.color_view).getBackground()).getColor());
        // Preference.onClick is not public, so it is called through reflection to act as a tap on
        // the row.
        Method click = Preference.class.getDeclaredMethod("onClick");
        click.setAccessible(true);
        click.invoke(colour);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // The picker learns which key to save from the key extra.
        assertEquals("textColor", pick.getStringExtra("key"));

        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        EditText hex = picker.findViewById(R.id.color_et);
        // The three-digit shorthand expands each digit, so #f0a becomes ff00aa, and the field is
        // rewritten as eight hex digits with full alpha.
        hex.setText("#f0a");
        // The typed text is applied on a key-up event, so one is dispatched after setting it.
        hex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(Color.parseColor("#ff00aa"), ((ColorPicker) picker.findViewById(R.id.picker)).getColor());
        assertEquals("#ffff00aa", hex.getText().toString());
        // text that is no color leaves the picker as it was, and the picker's color is what is saved
        hex.setText("ff00zz");
        hex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z));
        assertEquals(Color.parseColor("#ff00aa"), ((ColorPicker) picker.findViewById(R.id.picker)).getColor());
        try (Host.Messages toFace = Host.listen("com.example.omegawatchface.wear")) {
            picker.findViewById(R.id.btn_ok).performClick();
            // OK sends one map to the face on the wear path. It carries the colour under the
            // shared key and under each field's own key, saves it to preferences, and finishes the
            // picker.
            Host.idleUntil(() -> !toFace.isEmpty());
            DataMap sent = toFace.get(0);
            assertEquals("#ffff00aa", sent.getString("textColor"));
            assertEquals("#ffff00aa", sent.getString("dateTextColor"));
        }
        assertEquals("#ffff00aa", prefs.getString("timeTextColor", null));
        assertTrue(picker.isFinishing());

        ColorPickerActivity cancelled = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        ((EditText) cancelled.findViewById(R.id.color_et)).setText("#000");
        // Cancel finishes the picker without saving, so the earlier colour stays.
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals("#ffff00aa", prefs.getString("textColor", null));

        // an alpha below 0x10 keeps its leading zero
        ColorPickerActivity faint = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        ((ColorPicker) faint.findViewById(R.id.picker)).setColor(0x0aff00aa);
        assertEquals("#0aff00aa", ((EditText) faint.findViewById(R.id.color_et)).getText().toString());
    }

    @Test
    public void fontSettingListsEachTypefaceInItsOwnFaceAndStoresThePickedStyle() throws Exception {
        SettingsActivity settings = open(MyPreferenceFragmentDisplay.class);
        FontPreference font = (FontPreference) fragment(settings, null).findPreference("typeface");
        // showDialog is not public on DialogPreference, so it is called through reflection; null
        // means there is no saved dialog state.
        Method show = android.preference.DialogPreference.class.getDeclaredMethod("showDialog", android.os.Bundle.class);
        show.setAccessible(true);
        show.invoke(font, (Object) null);
        AlertDialog dialog = (AlertDialog) font.getDialog();
        ListView list = dialog.getListView();
        // Twenty typefaces are listed, and with nothing stored, position 1 is checked.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(1, list.getCheckedItemPosition());
        // Each row is drawn in its own typeface, so the Alien row has a non-null Typeface.
        TextView alien = (TextView) list.getAdapter().getView(4, null, list);
        assertEquals("Alien", alien.getText().toString());
        assertNotNull(alien.getTypeface());
        // Clicking row 4 stores its constant name and closes the dialog.
        font.onClick(dialog, 4);
        assertEquals("ALIEN", prefs.getString("typeface", null));
        assertFalse(dialog.isShowing());
        // Idling runs the work queued by the dismissal before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
