/*
 * Tests how the phone app answers the watch: battery, calendar and fitness polls, media and volume
 * keys, settings sent from the watch, the permission screen and the About screen. Commands go
 * through WearDataSender on the watch-to-phone path, the main looper is idled so they are
 * delivered, and Host.runStartedServices runs the services they start; replies are read on the
 * phone-to-watch path. FakeCalendarProvider keeps its rows in a static list, so setUp() clears it
 * before every test.
 */
package com.solradex.watchfacemobile;

import static com.solradex.host.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.solradex.host.FakeCalendarProvider;
import com.solradex.host.Host;
import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentCalendar;
import com.solradex.watchfacemobile.activities.AboutActivity;
import com.solradex.wearlibrary.WearServiceHelper;
import com.solradex.wearlibrary.activities.ActivityRequestPermissions;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {
    /**
     * The two data paths, each named by its receiving side.
     */
    private static final String WATCH_TO_PHONE = "com.example.omegawatchface.mobile", PHONE_TO_WATCH = "com.example.omegawatchface.wear";

    @Before
    public void setUp() {
        FakeCalendarProvider.rows.clear();
    }

    /** What the watch does: a command map on the phone's path. */
    private static void sendFromWatch(String action) {
        // A map without the action key is dropped, so every command carries it.
        DataMap command = new DataMap();
        command.putString("com.example.omegawatchface.action", action);
        WearDataSender.sendDataMap(app(), WATCH_TO_PHONE, command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryPollRequestFromTheWatchSendsThePhoneLevelBack() throws Exception {
        // A sticky broadcast of 57 out of 100 is what the battery poll reads, giving level 57.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        try (Host.Messages toWatch = Host.listen(PHONE_TO_WATCH)) {
            WearServiceHelper.requestPoll(app(), null, "com.example.omegawatchface.action.poll_battery");
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> started = Host.runStartedServices();
            // The battery poll is expected as the second service started, with the poll action as
            // its intent action.
            assertEquals("com.solradex.watchfacemobile.services.PollMobileBatteryService", started.get(1).getComponent().getClassName());
            assertEquals("com.example.omegawatchface.action.poll_battery", started.get(1).getAction());
            Host.idleUntil(() -> !toWatch.isEmpty());
            // The same level is sent under both keys.
            assertEquals("57", toWatch.get(0).getString("batteryLevel"));
            assertEquals("57", toWatch.get(0).getString("phoneBatteryLevel"));
        }
        // The timestamp is waited for rather than asserted at once, as it may be stored after the
        // send.
        Host.idleUntil(() -> app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).contains("lastBatteryUpdate"));
    }

    @Test
    public void mediaCommandsPressTheMusicAppsKeyAndVolumeCommandsStepTheVolume() throws Exception {
        // The media command becomes a key-down MEDIA_BUTTON broadcast aimed at the music app's
        // package.
        sendFromWatch("NEXT_SONG");
        Host.runStartedServices();
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        Intent down = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, down.getAction());
        assertEquals("com.google.android.music", down.getPackage());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, ((KeyEvent) down.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        // Broadcasts are counted first, so the key-up that follows 100 ms later is expected at
        // exactly that index.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent up = shadowOf(app()).getBroadcastIntents().get(sent);
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) up.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());
        // the pause action toggles, so it can resume a paused song too
        sendFromWatch("TOGGLE_PAUSE");
        Host.runStartedServices();
        broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, ((KeyEvent) broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // From volume 5, VOLUME_DOWN lowers the music stream by one step, to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        sendFromWatch("VOLUME_DOWN");
        Host.runStartedServices();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void settingsChangedOnTheWatchAreStoredOnThePhoneWhosePollsStillAnswerAndMapsWithoutActionDropped() throws Exception {
        // Only create() is run; onPreferenceChanged is the hook that sends each change to the
        // phone.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().get();
        settings.onPreferenceChanged("batteryStyle", "WATCH_ONLY");
        settings.onPreferenceChanged("ignoreAllDay", "false");
        settings.onPreferenceChanged("useGoogleFitData", "false");
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
        SharedPreferences phone = PreferenceManager.getDefaultSharedPreferences(app());
        // Each setting is stored on the phone in its own type, a string for the style and a
        // boolean for the flag.
        assertEquals("WATCH_ONLY", phone.getString("batteryStyle", null));
        assertFalse(phone.getBoolean("ignoreAllDay", true));

        // The calendar provider is registered only now, after the settings part.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis();
        // An all-day event can be sent here because ignoreAllDay was set to false above.
        FakeCalendarProvider.add(now + 3600000, now + 7200000, true, true, 1, "Holiday", "");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.BODY_SENSORS);
        try (Host.Messages toWatch = Host.listen(PHONE_TO_WATCH)) {
            sendFromWatch("com.example.omegawatchface.action.poll_calendar");
            Host.runStartedServices();
            Host.idleUntil(() -> !toWatch.isEmpty());
            assertEquals("Holiday", toWatch.get(0).getString("eventName"));
            // With fit data off and no sensors registered, the step count comes back as -1.
            sendFromWatch("com.example.omegawatchface.action.poll_fitness");
            Host.runStartedServices();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            Host.idleUntil(() -> toWatch.size() == 2);
            assertEquals("-1", toWatch.get(1).getString("stepCount"));
        }

        // A map holding a setting but no action key.
        DataMap noAction = new DataMap();
        noAction.putString("musicApp", "org.example.player");
        WearDataSender.sendDataMap(app(), WATCH_TO_PHONE, noAction);
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
        // Such a map is dropped, so the setting is never stored.
        assertNull(phone.getString("musicApp", null));
    }

    @Test
    public void calendarPollSendsTheEarliestQualifyingEventOrAsksForThePermission() throws Exception {
        // Of these rows only "Dentist" qualifies: "Later" starts after it, "Hidden" has its fourth
        // flag false, "Cancelled" is cancelled, "Past" has ended and "All day" is skipped, since
        // ignoreAllDay is not set false here.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis(), hour = 3600000;
        FakeCalendarProvider.add(now + 3 * hour, now + 4 * hour, false, true, 1, "Later", "Hall");
        FakeCalendarProvider.add(now + hour, now + 2 * hour, false, true, 1, "Dentist", "Main St");
        FakeCalendarProvider.add(now + hour / 2, now + hour, false, false, 1, "Hidden", "");
        FakeCalendarProvider.add(now + hour / 4, now + hour, false, true, CalendarContract.Events.STATUS_CANCELED, "Cancelled", "");
        FakeCalendarProvider.add(now - 2 * hour, now - hour, false, true, 1, "Past", "");
        FakeCalendarProvider.add(now + hour / 3, now + hour, true, true, 1, "All day", "");

        Intent poll = new Intent("com.example.omegawatchface.action.poll_calendar").setClassName(app(), "com.solradex.watchfacemobile.services.PollMobileCalendarService");
        app().startService(poll);
        Host.runStartedServices();
        // A one-element array lets the lambda hand out the intent it polls for.
        Intent[] opened = new Intent[1];
        Host.idleUntil(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // Without the calendar permission the poll opens the permission screen.
        assertEquals(ActivityRequestPermissions.class.getName(), opened[0].getComponent().getClassName());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        try (Host.Messages toWatch = Host.listen(PHONE_TO_WATCH)) {
            app().startService(poll);
            Host.runStartedServices();
            Host.idleUntil(() -> !toWatch.isEmpty());
            DataMap event = toWatch.get(0);
            assertEquals("Dentist", event.getString("eventName"));
            assertEquals("Main St", event.getString("eventLocation"));
            // The start time is sent as epoch milliseconds in a string.
            assertEquals(String.valueOf(now + hour), event.getString("eventStartTime"));
            assertEquals("false", event.getString("eventIsAllDay"));
        }
    }

    @Test
    public void permissionScreenTurnsOffTheFeaturesWhosePermissionIsRefused() {
        ActivityController<ActivityRequestPermissions> controller = Robolectric.buildActivity(ActivityRequestPermissions.class).setup();
        ActivityRequestPermissions screen = controller.get();
        // The accept button asks for three permissions at once.
        screen.findViewById(R.id.accept_button_click).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // The answer denies the first and third and grants the second.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The first denial turns showWeather off, while the granted permission leaves showFitness
        // unwritten.
        assertFalse(prefs.getBoolean("showWeather", true));
        assertFalse(prefs.contains("showFitness"));
        assertTrue(screen.isFinishing());

        Intent calendar = new Intent(app(), SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, MyPreferenceFragmentCalendar.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, calendar).setup().get();
        // Pending transactions are run so the calendar fragment exists before it is read.
        settings.getFragmentManager().executePendingTransactions();
        PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        // The third denial shows as the calendar switch being off.
        assertFalse(((SwitchPreference) shown.findPreference("showCalendar")).isChecked());
    }

    @Test
    public void aboutScreenShowsTheVersionAndSharesAsPlainText() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_name_text)).getText().toString());
        assertEquals("Build 1", ((TextView) about.findViewById(R.id.version_number_text)).getText().toString());
        assertEquals("Omega Watch Face", ((TextView) about.findViewById(R.id.app_name_text)).getText().toString());

        // The share item sends the share message as plain text.
        shadowOf(about).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(about.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(about).clickMenuItem(R.id.action_rate);
        // The rate item opens the store's details page for the app's package.
        assertEquals("market:///details?id=com.solradex.omegawatchface", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
