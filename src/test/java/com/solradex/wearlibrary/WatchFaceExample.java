package com.solradex.wearlibrary;

import static com.solradex.host.Host.app;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;

import com.google.android.gms.wearable.DataMap;
import com.solradex.host.Screenshot;
import com.solradex.watchfaceglobals.WearDataSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the watch face in Robolectric, doing only the host's part: mvn -B test -Dtest=WatchFaceExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp-round-mdpi")
public class WatchFaceExample {
    @Test
    public void run() throws Exception {
        WatchFace face = Robolectric.setupService(WatchFace.class);
        WatchFaceConfig engine = (WatchFaceConfig) face.onCreateEngine();
        DataMap fromPhone = new DataMap();
        for (String[] pair : new String[][]{{"phoneBatteryLevel", "72"}, {"watchBatteryLevel", "45"}, {"eventName", "Team meeting"},
                {"eventStartTime", String.valueOf(System.currentTimeMillis() + 3600000)}, {"eventLocation", "Room 4"},
                {"temperature", "284.65"}, {"weather_last_update", String.valueOf(System.currentTimeMillis())}})
            fromPhone.putString(pair[0], pair[1]);
        WearDataSender.sendDataMap(app(), "com.example.omegawatchface.wear", fromPhone);
        shadowOf(Looper.getMainLooper()).idle();

        for (boolean ambient : new boolean[]{false, true}) {
            engine.onAmbientModeChanged(ambient);
            Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            engine.onDraw(new Canvas(frame), new Rect(0, 0, 320, 320));
            System.out.println((ambient ? "Ambient" : "Interactive") + " frame: " + Screenshot.save(frame, ambient ? "face-ambient" : "face-interactive"));
            for (ComplicationText field : face.complications.values())
                if (field.enabled && field.showing && field.visible && (!ambient || field.visibleInAmbient) && !field.getText().isEmpty())
                    System.out.println("  " + field.field + ": " + field.getText());
        }
        engine.onDestroy();
    }
}
