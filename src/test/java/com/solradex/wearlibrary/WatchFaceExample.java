/*
 * Renders the watch face the way its host would, once on a round 320-pixel screen and once on a
 * square 280-pixel one, without asserting anything. For each size it creates the service and its
 * engine and feeds it one map of phone data through WearDataSender. It then draws an interactive
 * frame and an ambient frame, saves each with Screenshot.save and prints the result along with
 * every field that was laid out and where. The engine is destroyed before the next size builds a
 * fresh service.
 */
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
import org.robolectric.RuntimeEnvironment;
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
        for (int side : new int[]{320, 280}) {
            // The qualifiers must be set before setupService so the new service reads this screen
            // size and shape; 320 is run as round and 280 as not round.
            RuntimeEnvironment.setQualifiers("w" + side + "dp-h" + side + "dp-" + (side == 320 ? "round" : "notround"));
            WatchFace face = Robolectric.setupService(WatchFace.class);
            WatchFaceConfig engine = (WatchFaceConfig) face.onCreateEngine();
            DataMap fromPhone = new DataMap();
            // Every value goes as a string; the event starts an hour (3,600,000 ms) from now, and
            // the weather is stamped as just updated.
            for (String[] pair : new String[][]{{"phoneBatteryLevel", "72"}, {"watchBatteryLevel", "45"}, {"eventName", "Team meeting"},
                    {"eventStartTime", String.valueOf(System.currentTimeMillis() + 3600000)}, {"eventLocation", "Room 4"},
                    {"temperature", "284.65"}, {"weather_last_update", String.valueOf(System.currentTimeMillis())}})
                fromPhone.putString(pair[0], pair[1]);
            WearDataSender.sendDataMap(app(), "com.example.omegawatchface.wear", fromPhone);
            // Idling the main looper lets the face handle the map before the first frame is drawn.
            shadowOf(Looper.getMainLooper()).idle();

            for (boolean ambient : new boolean[]{false, true}) {
                engine.onAmbientModeChanged(ambient);
                Bitmap frame = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
                engine.onDraw(new Canvas(frame), new Rect(0, 0, side, side));
                String name = "face-" + (side == 320 ? "round-" : "square-") + (ambient ? "ambient" : "interactive");
                System.out.println(name + ": " + Screenshot.save(frame, name));
                // Fields with empty bounds were given no place in this frame, so only the laid-out
                // ones are listed.
                for (ComplicationText field : face.complications.values())
                    if (!field.bounds.isEmpty())
                        System.out.println("  " + field.field + ": " + field.getText() + " at " + field.bounds.toShortString());
            }
            // Each size gets a new service, so this engine is destroyed before the loop moves on.
            engine.onDestroy();
        }
    }
}
