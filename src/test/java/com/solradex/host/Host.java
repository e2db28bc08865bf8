package com.solradex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part in tests: idling the main thread, running the services the code started, and
 * reading the messages sent over the (stand-in) data layer.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done is true; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs every service started so far (and those they start); returns their intents. */
    @SuppressWarnings("unchecked")
    public static List<Intent> runStartedServices() throws Exception {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            started.add(intent);
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return started;
    }

    /** Collects the maps sent on path from now on, until the returned list's listener is removed. */
    public static Messages listen(String path) {
        return new Messages(path);
    }

    public static class Messages extends ArrayList<DataMap> implements MessageClient.OnMessageReceivedListener, AutoCloseable {
        private final String path;

        Messages(String path) {
            this.path = path;
            Wearable.getMessageClient(app()).addListener(this);
        }

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            if (messageEvent.getPath().equals(path))
                add(DataMap.fromByteArray(messageEvent.getData()));
        }

        @Override
        public void close() {
            Wearable.getMessageClient(app()).removeListener(this);
        }
    }
}
