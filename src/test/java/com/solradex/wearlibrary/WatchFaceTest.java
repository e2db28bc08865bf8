package com.solradex.wearlibrary;

import static com.solradex.host.Host.app;
import static org.junit.Assert.assertEquals;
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
    private SharedPreferences prefs;
    private WatchFace face;
    private WatchFaceConfig engine;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    @After
    public void tearDown() {
        if (engine != null)
            engine.onDestroy();
    }

    private void createFace() {
        face = Robolectric.setupService(WatchFace.class);
        engine = (WatchFaceConfig) face.onCreateEngine();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap draw(boolean ambient) {
        engine.onAmbientModeChanged(ambient);
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(frame), new Rect(0, 0, 320, 320));
        return frame;
    }

    private String text(DataField field) {
        return face.complications.get(field).getText();
    }

    @Test
    public void faceDrawsItsBackgroundFieldsAndBatteryOverlayInBothModes() {
        createFace();
        Bitmap interactive = draw(false);
        assertEquals(Color.rgb(26, 35, 126), interactive.getPixel(160, 300));
        assertNotEquals(Color.rgb(26, 35, 126), interactive.getPixel(22, 160));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), text(DataField.time));
        assertTrue(face.complications.get(DataField.time).bounds.width() > 0);
        assertTrue(face.complications.get(DataField.weatherTime).bounds.isEmpty());

        Bitmap ambient = draw(true);
        assertEquals(Color.rgb(33, 33, 33), ambient.getPixel(160, 300));
        assertNotEquals(Color.rgb(33, 33, 33), ambient.getPixel(22, 160));

        prefs.edit().putString("batteryAmbientIndicatorMode", "OFF").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, draw(true).getPixel(22, 160));

        prefs.edit().putString("settingsPreset", "3").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!face.complications.get(DataField.date).showing && !face.complications.get(DataField.batteryPhone).enabled);
        prefs.edit().putString("settingsPreset", "2").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(face.complications.get(DataField.date).showing && text(DataField.batteryPhone).isEmpty());
        prefs.edit().putString("settingsPreset", "0").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("?", text(DataField.batteryPhone));
    }

    @Test
    public void mapsFromThePhoneAndTheWatchsPollsReachTheFields() {
        createFace();
        DataMap phone = new DataMap();
        phone.putString("phoneBatteryLevel", "55");
        phone.putString("eventName", "Dentist");
        WearDataSender.sendDataMap(app(), "com.example.omegawatchface.wear", phone);
        DataMap watch = new DataMap();
        watch.putString("watchBatteryLevel", "80");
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
        assertEquals("12°C", text(DataField.weather));
        assertEquals("285.15", app().getSharedPreferences("appDataSP", Context.MODE_PRIVATE).getString("temperature", null));

        DataMap setting = new DataMap();
        setting.putString("batteryStyle", "WATCH_ONLY");
        WearDataSender.sendDataMap(app(), "com.example.omegawatchface.wear", setting);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80", text(DataField.batteryPhone));
        assertEquals("WATCH_ONLY", prefs.getString("batteryStyle", null));
    }

    @Test
    public void tapsOpenTheFieldsScreenOrSendItsCommandToThePhone() throws Exception {
        prefs.edit().putBoolean("showFitness", true).putString("weatherYOffset", "90").putString("fitnessCaloriesExpendedYOffset", "99").commit();
        createFace();
        draw(false);
        Rect weather = new Rect();
        face.complications.get(DataField.weather).bounds.round(weather);
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, weather.centerX(), weather.centerY(), 0);
        assertEquals(ActivityWeather.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        Rect calories = new Rect();
        face.complications.get(DataField.fitnessCaloriesExpended).bounds.round(calories);
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, calories.centerX(), calories.centerY(), 0);
            Host.idleUntil(() -> !toPhone.isEmpty());
            assertEquals("NEXT_SONG", toPhone.get(0).getString("com.example.omegawatchface.action"));
        }

        prefs.edit().putBoolean("allowTapEvents", false).commit();
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, weather.centerX(), weather.centerY(), 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void facePollsThePhoneAndTheWatchAtTheIntervalsInSettings() throws Exception {
        List<String> asked = new ArrayList<>();
        try (Host.Messages toPhone = Host.listen("com.example.omegawatchface.mobile")) {
            createFace();
            Intent watchPoll = shadowOf(app()).getNextStartedService();
            assertEquals(PollWearBatteryServiceName(), watchPoll.getComponent().getClassName());
            assertEquals("com.example.omegawatchface.action.poll_battery", watchPoll.getAction());
            for (DataMap request : toPhone)
                asked.add(request.getString("com.example.omegawatchface.action"));
            assertEquals(3, asked.size());
            assertTrue(asked.contains("com.example.omegawatchface.action.poll_calendar"));
            assertTrue(asked.contains("com.example.omegawatchface.action.poll_weather"));

            prefs.edit().putString("weatherPollOption", "WATCH_ONLY").commit();
            toPhone.clear();
            ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
            asked.clear();
            for (DataMap request : toPhone)
                asked.add(request.getString("com.example.omegawatchface.action").replace("com.example.omegawatchface.action.", ""));
            assertEquals(java.util.Arrays.asList("poll_battery", "poll_battery", "poll_calendar"), asked);
            ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
            List<String> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; )
                started.add(intent.getComponent().getShortClassName());
            assertTrue(started.contains("com.solradex.wearlibrary.services.PollWearWeatherService"));
        }
    }

    private static String PollWearBatteryServiceName() {
        return "com.solradex.wearlibrary.services.PollWearBatteryService";
    }
}
