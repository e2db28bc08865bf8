/*
 * Runs a walkthrough of the phone app rather than a check: it opens the About screen, prints its
 * texts and saves a screenshot, then plays the watch's side of a battery poll and prints each
 * started service and the map that comes back. Nothing is asserted; all output goes to standard
 * out.
 */
package com.solradex.watchfacemobile;

import static com.solradex.host.Host.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.solradex.host.Host;
import com.solradex.host.Screenshot;
import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfacemobile.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the phone app in Robolectric, doing only the host's part: mvn -B test -Dtest=PhoneAppExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppExample {
    @Test
    public void run() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int id : new int[]{R.id.app_name_text, R.id.version_name_text, R.id.version_number_text})
            System.out.println("About screen: " + ((TextView) about.findViewById(id)).getText());
        // Native graphics mode on the class lets the screenshot render real pixels.
        System.out.println("Screenshot: " + Screenshot.save(about, "phone-about"));

        // A sticky battery broadcast of 64 out of 100 is what the battery poll reads.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100));
        try (Host.Messages toWatch = Host.listen("com.example.omegawatchface.wear")) {
            DataMap request = new DataMap();
            request.putString("com.example.omegawatchface.action", "com.example.omegawatchface.action.poll_battery");
            System.out.println("Watch sends: " + request);
            // The request goes on the phone's path as the watch would send it; idling delivers it,
            // and runStartedServices runs the services it started and returns their intents for
            // printing.
            WearDataSender.sendDataMap(app(), "com.example.omegawatchface.mobile", request);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started : Host.runStartedServices())
                System.out.println("Started " + started.getComponent().getShortClassName() + " with " + started.getAction());
            // Waits until the phone's answer arrives on the watch path.
            Host.idleUntil(() -> !toWatch.isEmpty());
            System.out.println("Phone sends to the watch: " + toWatch.get(0));
        }
    }
}
