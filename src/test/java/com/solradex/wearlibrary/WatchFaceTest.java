/*
 * Drives the watch face service in Robolectric and checks what it draws, which texts its fields
 * carry, how taps are handled and when it polls. Each test builds the service and engine through
 * createFace. It then changes the inputs by phone data maps (fromPhone), watch-side maps
 * (WearServiceHelper.sendDataMap) or default shared preferences (setting), idling the main looper
 * after each so the face has reacted before anything is drawn or asserted. draw switches the mode
 * and renders into a bitmap of the face's own size, so pixel checks and field bounds share one
 * coordinate space, and field texts and bounds are read straight from face.complications.
 */
package com.solradex.wearlibrary;

import static com.solradex.host.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.wearable.DataMap;
import com.solradex.host.Host;
import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.wearlibrary.activities.ActivityWeather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp-notround-mdpi")
public class WatchFaceTest {
    /**
     * The default preferences of the app: setting() writes here, and settings sent from the phone
     * end up here too.
     */
    private SharedPreferences prefs;
    private WatchFace face;
    private WatchFaceConfig engine;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed its engines itself, so that no engine is
        // destroyed twice.
        if (engine != null)
            engine.onDestroy();
    }

    private void createFace() {
        face = Robolectric.setupService(WatchFace.class);
        engine = (WatchFaceConfig) face.onCreateEngine();
        // Runs work that creation posted to the main looper, such as the first polls, before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap draw(boolean ambient) {
        engine.onAmbientModeChanged(ambient);
        // The bitmap and the bounds both use face.size by face.height, so getPixel coordinates
        // match the positions the face computed.
        Bitmap frame = Bitmap.createBitmap(face.size, face.height, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, face.size, face.height));
        return frame;
    }

    /** What the phone sends: pairs of key and value. */
    private static void fromPhone(String... pairs) {
        // Arguments are read two at a time, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        DataMap map = new DataMap();
        for (int i = 0; i < pairs.length; i += 2)
            map.putString(pairs[i], pairs[i + 1]);
        WearDataSender.sendDataMap(app(), "com.example.omegawatchface.wear", map);
        // The map is handled on the main looper, so idling here makes its effect visible to the
        // caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setting(String key, String value) {
        // commit writes at once, and the idle lets the face's reaction to the change run before
        // this returns.
        prefs.edit().putString(key, value).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(DataField field) {
        // Throws NullPointerException if the face has no entry for the field.
        return face.complications.get(field).getText();
    }

    @Test
    public void faceDrawsItsBackgroundFieldsAndBatteryOverlayInBothModes() {
        createFace();
        Bitmap interactive = draw(false);
        // The point near the bottom centre must show the interactive background colour, while the
        // left-edge point must have something drawn over it.
        assertEquals(Color.rgb(26, 35, 126), interactive.getPixel(160, 300));
        assertNotEquals(Color.rgb(26, 35, 126), interactive.getPixel(22, 160));
        // The time field holds the current time as HH:mm in the default locale.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), text(DataField.time));
        assertTrue(face.complications.get(DataField.time).bounds.width() > 0);
        // With no weather data sent, the weather time field is given no place.
        assertTrue(face.complications.get(DataField.weatherTime).bounds.isEmpty());

        Bitmap ambient = draw(true);
        assertEquals(Color.rgb(33, 33, 33), ambient.getPixel(160, 300));
        assertNotEquals(Color.rgb(33, 33, 33), ambient.getPixel(22, 160));

        // Battery style NONE leaves both battery fields without bounds.
        setting("batteryStyle", "NONE");
        draw(false);
        assertTrue(face.complications.get(DataField.batteryPhone).bounds.isEmpty() && face.complications.get(DataField.batteryWatch).bounds.isEmpty());

        // a picked preset brings its ambient mode (3: off) until the setting changes again
        setting("settingsPreset", "3");
        assertTrue(!face.complications.get(DataField.date).showing && !face.complications.get(DataField.batteryPhone).enabled);
        assertEquals(Color.BLACK, draw(true).getPixel(22, 160));
        setting("batteryAmbientIndicatorMode", "DEFAULT");
        assertNotEquals(Color.BLACK, draw(true).getPixel(22, 160));

        // Under preset 4 the watch battery field is expected to show 30, the value sent as
        // phoneBatteryLevel, not the 90 sent for the watch.
        fromPhone("phoneBatteryLevel", "30", "watchBatteryLevel", "90");
        setting("settingsPreset", "4");
        assertEquals("30", text(DataField.batteryWatch));
        Bitmap partial = draw(true);
        // In the partial ambient mode a pixel low on the left edge differs from the ambient
        // background.
        assertNotEquals(Color.rgb(33, 33, 33), partial.getPixel(22, 300));
        // the partial mode's small indicator comes without the full battery lines
        assertEquals(Color.rgb(33, 33, 33), partial.getPixel(22, 10));
        setting("settingsPreset", "2");
        // Preset 2 brings the date back and leaves the phone battery text empty, and preset 0 puts
        // 30 back in the watch field.
        assertTrue(face.complications.get(DataField.date).showing && text(DataField.batteryPhone).isEmpty());
        setting("settingsPreset", "0");
        assertEquals("30", text(DataField.batteryWatch));
        // Changing an unrelated preference afterwards must leave the battery text as it was.
        prefs.edit().putBoolean("twentyFourHour", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30", text(DataField.batteryWatch));
    }

    @Test
    public void mapsFromThePhoneAndTheWatchsPollsReachTheFields() {
        createFace();
        fromPhone("phoneBatteryLevel", "55", "eventName", "Dentist");
        DataMap watch = new DataMap();
        watch.putString("watchBatteryLevel", "80");
        // Watch-side maps travel through WearServiceHelper, on the same local broadcast that
        // WatchScreensTest listens on for the poll services' output; the single idle below
        // delivers both of them.
        WearServiceHelper.sendDataMap(app(), watch);
        DataMap weather = new DataMap();
        weather.putString("temperature", "285.15");
        weather.putString("weather_last_update", "1000");
        WearServiceHelper.sendDataMap(app(), weather);
        shadowOf(Looper.getMainLooper()).idle();
        draw(false);

        assertEquals("55", text(DataField.batteryPhone));
        assertEquals("80", text(DataField.batteryWatch));
        assertEquals("Dentist", text(DataField.eventName));
        // 285.15 K minus 273.15 gives the 12°C shown, while the raw Kelvin string is kept in the
        // appDataSP preferences.
        assertEquals("12°C", text(DataField.weather));
        assertEquals("285.15", app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).getString("temperature", null));

        // a second weather map (another place) replaces the first
        fromPhone("weather_description", "Fog", "weather_last_update", "2000");
        draw(false);
        // The newer map carries no temperature, so the weather text turns empty and the stored
        // temperature is removed rather than kept from the older map.
        assertEquals("", text(DataField.weather));
        assertNull(app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).getString("temperature", null));
        assertEquals("Fog", text(DataField.weatherDescription));

        // A setting sent from the phone is written into the default preferences, and with
        // WATCH_ONLY the phone battery field shows the watch level, 80.
        fromPhone("batteryStyle", "WATCH_ONLY");
        assertEquals("80", text(DataField.batteryPhone));
        assertEquals("WATCH_ONLY", prefs.getString("batteryStyle", null));
    }

    @Test
    public void everyPresetKeepsTheFieldsOnRoundAndSquareScreensAndApartInBothModes() {
        // Each side runs with its own qualifiers and a fresh face, and phone data is sent once per
        // face before the loop goes through the default (null) and presets 0 to 4.
        for (int side : new int[]{320, 280}) {
            RuntimeEnvironment.setQualifiers("w" + side + "dp-h" + side + "dp-" + (side == 320 ? "round" : "notround"));
            createFace();
            long now = System.currentTimeMillis();
            fromPhone("phoneBatteryLevel", "72", "watchBatteryLevel", "45", "eventName", "Team meeting", "eventLocation", "Room 4",
                    "eventStartTime", String.valueOf(now), "eventEndTime", String.valueOf(now + 3600000));
            fromPhone("temperature", "284.65", "weather_last_update", String.valueOf(now));
            for (String preset : new String[]{null, "0", "1", "2", "3", "4"}) {
                if (preset != null)
                    setting("settingsPreset", preset);
                for (boolean ambient : new boolean[]{false, true}) {
                    draw(ambient);
                    List<ComplicationText> drawn = new ArrayList<>();
                    for (ComplicationText c : face.complications.values()) {
                        if (c.bounds.isEmpty())
                            continue;
                        String where = side + " " + preset + " " + ambient + " " + c.field + " " + c.bounds;
                        // dx and dy are the largest distances of the bounds' edges from the
                        // centre, so together they locate the corner farthest from it.
                        float r = side / 2f, dx = Math.max(Math.abs(c.bounds.left - r), Math.abs(c.bounds.right - r)),
                                dy = Math.max(Math.abs(c.bounds.top - r), Math.abs(c.bounds.bottom - r));
                        // On the round 320 screen that corner must lie inside the circle of radius
                        // r: with r = 160, bounds from 40 to 120 across and 150 to 170 down give
                        // dx = 120 and dy = 10, and 14400 + 100 ≤ 25600 passes. On the square
                        // screen each edge only has to stay within r of the centre.
                        assertTrue(where, side == 320 ? dx * dx + dy * dy <= r * r : dx <= r && dy <= r);
                        for (ComplicationText other : drawn)
                            assertFalse(where + " " + other.field, RectF.intersects(c.bounds, other.bounds));
                        drawn.add(c);
                    }
                    // At least seven fields must be placed for every preset, mode and screen.
                    assertTrue(drawn.size() >= 7);
                }
            }
            engine.onDestroy();
        }
        // Each engine was already destroyed inside the loop, so clearing the field keeps tearDown
        // from destroying the last one again.
        engine = null;
    }

    @Test
    public void tapsOpenTheFieldsScreenOrSendItsCommandToThePhone() throws Exception {
        // the element screen's horizontal offset row moves the field across the screen
        prefs.edit().putBoolean("showFitness", true).putString("weatherXOffset", "25").commit();
        createFace();
        draw(false);
        Rect weather = new Rect();
        // bounds is a float rectangle; rounding it into a Rect gives integer centre coordinates
        // for the tap.
        face.complications.get(DataField.weather).bounds.round(weather);
        // A weatherXOffset of 25 must move the field far enough that its right edge falls below
        // 100.
        assertTrue(weather.right < 100);
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, weather.centerX(), weather.centerY(), 0);
        assertEquals(ActivityWeather.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        Rect calories = new Rect();
        face.complications.get(DataField.fitnessCaloriesExpended).bounds.round(calories);
        // Listening on the phone's path captures the maps the face sends there, and the listener
        // is closed when the block ends.
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, calories.centerX(), calories.centerY(), 0);
            // The message reaches the listener asynchronously, so the test idles until one has
            // arrived.
            Host.idleUntil(() -> !toPhone.isEmpty());
            // With fitness shown, tapping the calories field sends a NEXT_SONG command to the
            // phone instead of opening a screen.
            assertEquals("NEXT_SONG", toPhone.get(0).getString("com.example.omegawatchface.action"));
        }

        prefs.edit().putBoolean("allowTapEvents", false).commit();
        // With allowTapEvents false and no idle in between, the same tap on the weather field must
        // start no activity.
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, weather.centerX(), weather.centerY(), 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void facePollsThePhoneAndTheWatchAtTheIntervalsInSettings() throws Exception {
        List<String> asked = new ArrayList<>();
        // The listener is opened before the face is created, so the polls sent during creation are
        // captured.
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            createFace();
            // Creating the face starts the watch's own battery poll service with the poll_battery
            // action.
            Intent watchPoll = shadowOf(app()).getNextStartedService();
            assertEquals(PollWearBatteryServiceName(), watchPoll.getComponent().getClassName());
            assertEquals("com.example.omegawatchface.action.poll_battery", watchPoll.getAction());
            for (DataMap request : toPhone)
                asked.add(request.getString("com.example.omegawatchface.action"));
            // Three requests reach the phone at creation, and two of them must be the calendar
            // poll and the weather poll.
            assertEquals(3, asked.size());
            assertTrue(asked.contains("com.example.omegawatchface.action.poll_calendar"));
            assertTrue(asked.contains("com.example.omegawatchface.action.poll_weather"));

            // Weather polling is switched to the watch only, and the earlier requests are cleared,
            // before 31 minutes of the main looper are run.
            prefs.edit().putString("weatherPollOption", "WATCH_ONLY").commit();
            toPhone.clear();
            ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
            asked.clear();
            for (DataMap request : toPhone)
                asked.add(request.getString("com.example.omegawatchface.action").replace("com.example.omegawatchface.action.", ""));
            // Within those 31 minutes the phone gets two battery polls and then one calendar poll,
            // in that order, and no weather poll.
            assertEquals(java.util.Arrays.asList("poll_battery", "poll_battery", "poll_calendar"), asked);
            // After 30 more minutes the started services are drained one by one, and the weather
            // poll now has to run on the watch as PollWearWeatherService.
            ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
            List<String> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; )
                started.add(intent.getComponent().getShortClassName());
            assertTrue(started.contains("com.solradex.wearlibrary.services.PollWearWeatherService"));
        }
    }

    /**
     * The battery poll service's class name, compared with the component of the first service
     * started.
     */
    private static String PollWearBatteryServiceName() {
        return "com.solradex.wearlibrary.services.PollWearBatteryService";
    }
}
