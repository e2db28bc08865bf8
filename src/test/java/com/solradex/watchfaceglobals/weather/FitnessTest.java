/*
 * Exercises the phone's fitness polling and the watch's fitness settings under Robolectric,
 * driving the app's own components through three helpers that sign in, start the poll service and
 * report which activity was opened next. Each poll test listens on the watch path and advances the
 * main looper by ten seconds, the window the poll waits before it sends. The history and sensor
 * tests follow one order: a poll without an account opens the sign-in screen, then signIn()
 * supplies an account and the next poll sends values. Preferences come from the default shared
 * preferences fetched in setUp().
 */
package com.solradex.watchfaceglobals.weather;

import static com.solradex.host.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solradex.host.Host;
import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.ActivityGoogleSignIn;
import com.solradex.watchfaceglobals.preferences.MyPreferenceFragmentFitness;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FitnessTest {
    /**
     * Action the poll service is started with; the settings test also expects it as the action
     * sent to the phone once the permission is granted.
     */
    private static final String POLL_FITNESS = "com.example.omegawatchface.action.poll_fitness";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Runs the app's sign-in screen, where the user picks an account. */
    private static void signIn() {
        // setup() takes the screen through create, start and resume, which makes it start the
        // account chooser for a result. That pending request is replayed with RESULT_OK and an
        // account name, and the looper is idled so the result is handled before isFinishing is
        // checked.
        Activity screen = Robolectric.buildActivity(ActivityGoogleSignIn.class).setup().get();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "walker@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    private static void poll() throws Exception {
        // The service is addressed by class name, and Host.runStartedServices then runs what
        // startService queued, because Robolectric only records started services and does not run
        // them.
        app().startService(new Intent(POLL_FITNESS).setClassName(app(), "com.solradex.watchfacemobile.services.PollMobileFitnessService"));
        Host.runStartedServices();
    }

    private static String startedActivity() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Null means nothing was started, so callers can compare against an expected class name or
        // check that no screen opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signInScreenGivesTheFitnessPollsAnAccount() {
        // No account exists at the start of a test, so this proves that signIn() alone provides
        // it.
        assertNull(GoogleSignIn.getLastSignedInAccount(app()));
        signIn();
        assertEquals("walker@example.com", GoogleSignIn.getLastSignedInAccount(app()).getEmail());
    }

    @Test
    public void historyPollSendsTodaysTotalsAfterTenSecondsOrAsksForSignIn() throws Exception {
        // First poll has neither the body sensors permission nor an account, so after ten seconds
        // nothing has reached the watch path.
        try (Host.Messages toWatch = Host.listen("com.example.omegawatchface.wear")) {
            poll();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertTrue(toWatch.isEmpty());
        }
        shadowOf(app()).grantPermissions(Manifest.permission.BODY_SENSORS);
        // With the permission but still no account, the poll opens the sign-in screen instead of
        // sending.
        poll();
        assertEquals(ActivityGoogleSignIn.class.getName(), startedActivity());
        signIn();
        long now = System.currentTimeMillis();
        // History file the poll reads, one reading per line as type, timestamp and value. The 9999
        // steps lie two days back (2 × 86,400,000 ms) and fall outside today, so the expected
        // total is 1200 + 34 = 1234.
        try (FileWriter history = new FileWriter(new File(app().getFilesDir(), "fitness-history.csv"))) {
            history.write("com.google.step_count.delta," + (now - 86400000L * 2) + ",9999\n");
            history.write("com.google.step_count.delta," + (now - 2000) + ",1200\ncom.google.step_count.delta," + (now - 1000) + ",34\n");
            history.write("com.google.calories.expended," + (now - 5000) + ",210.5\n");
            // Expected heart rate 75.0 matches the later of the two readings, which is also the
            // higher one.
            history.write("com.google.heart_rate.bpm," + (now - 9000) + ",61\ncom.google.heart_rate.bpm," + (now - 2000) + ",75\n");
            // 5000 metres is expected as 3.107, that is 5000 / 1609.344 miles.
            history.write("com.google.distance.delta," + (now - 3000) + ",5000\n");
        }
        try (Host.Messages toWatch = Host.listen("com.example.omegawatchface.wear")) {
            poll();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // Advancing ten seconds ends the poll's wait; idleUntil then keeps idling until the
            // first map has arrived.
            Host.idleUntil(() -> !toWatch.isEmpty());
            assertEquals("1234", toWatch.get(0).getString("stepCount"));
            assertEquals("210.5", toWatch.get(0).getString("caloriesExpended"));
            assertEquals("75.0", toWatch.get(0).getString("heartRate"));
            assertEquals(3.107, Double.parseDouble(toWatch.get(0).getString("distanceTraveled")), 0.001);
        }
        // A successful poll records its time under lastFitnessUpdate in appDataSP.
        assertTrue(app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).contains("lastFitnessUpdate"));
    }

    @Test
    public void sensorPollSendsTheReadingsOfTenSecondsThenRemovesItsListeners() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.BODY_SENSORS);
        // Turning off the fit data makes the poll read the device sensors instead of the history.
        prefs.edit().putBoolean("useGoogleFitData", false).commit();
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Only these two sensors are registered, so the poll has no calorie source and is expected
        // to report -1.0 for it.
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER), heart = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        shadowSensors.addSensor(stepCounter);
        shadowSensors.addSensor(heart);

        poll();
        shadowOf(Looper.getMainLooper()).idle();
        // Without an account the sensor poll also opens the sign-in screen first.
        assertEquals(ActivityGoogleSignIn.class.getName(), startedActivity());

        signIn();
        try (Host.Messages toWatch = Host.listen("com.example.omegawatchface.wear")) {
            poll();
            shadowOf(Looper.getMainLooper()).idle();
            // One listener is expected per registered sensor.
            assertEquals(2, shadowSensors.getListeners().size());
            // The step counter is cumulative: its first and last values, 1000 and 1042, give 1042
            // − 1000 = 42 steps for the window.
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[]{1000}).build(), stepCounter);
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[]{1042}).build(), stepCounter);
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(heart, new float[]{72}).build(), heart);
            // Ten seconds ends the reading window, after which the map is sent and the listeners
            // must be gone.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // the failed first poll reports its empty values too, as its comment says
            Host.idleUntil(() -> toWatch.size() == 2);
            assertEquals("42", toWatch.get(1).getString("stepCount"));
            assertEquals("72.0", toWatch.get(1).getString("heartRate"));
            assertEquals("-1.0", toWatch.get(1).getString("caloriesExpended"));
            // Listeners left registered would keep the sensors reporting after the poll has
            // finished.
            assertTrue(shadowSensors.getListeners().isEmpty());
        }
    }

    @Test
    public void fitnessSettingsAskForBodySensorsOrUpdateThePolling() throws Exception {
        // steps and distance (on by default) need the body sensors
        prefs.edit().putBoolean("showFitness", true).commit();
        // Opens the settings activity straight at the fitness fragment through
        // EXTRA_SHOW_FRAGMENT.
        Intent open = new Intent(app(), SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, MyPreferenceFragmentFitness.class.getName());
        // a connection answered after the screen has closed finds no screen to act on
        SettingsActivity closing = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Discards what the first screen started, so later checks of the app's started activities
        // begin empty.
        shadowOf(app()).clearNextStartedActivities();
        signIn();
        // The interval is changed while the first screen is still open, then its fragment is
        // removed before the looper runs the pending work.
        prefs.edit().putString("fitnessPollInterval", "10").commit();
        closing.getFragmentManager().beginTransaction().remove(closing.getFragmentManager().getFragments().get(0)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // A second screen, opened while the permission is still missing, shows the rationale
        // dialog once the looper idles.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog rationale = ShadowDialog.getLatestDialog();
            assertNotNull(rationale);
            ((AlertDialog) rationale).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The negative answer switches showFitness off, and the new value reaches the phone as
            // the string "false".
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(prefs.getBoolean("showFitness", true));
            assertEquals("false", toPhone.get(toPhone.size() - 1).getString("showFitness"));

            // a refusal is told once and not asked again
            prefs.edit().putBoolean("showFitness", true).commit();
            // Switching the setting back on shows the rationale again; the positive answer opens
            // the permission request for a result.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The request is answered as denied by replaying its result with the permission names
            // and results extras.
            Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
            shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.BODY_SENSORS})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
            // The denial is told by a toast, and no second request for a result follows.
            assertEquals(app().getString(R.string.permission_denied_message), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivityForResult());

            shadowOf(app()).grantPermissions(Manifest.permission.BODY_SENSORS);
            // Once the permission is granted, a change of interval sends the poll action to the
            // phone.
            prefs.edit().putString("fitnessPollInterval", "5").commit();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(POLL_FITNESS, toPhone.get(toPhone.size() - 1).getString("com.example.omegawatchface.action"));
        }
    }
}
