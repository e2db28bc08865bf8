// Stand-in for the Wear data layer's MessageClient (Google Play services), in one process: a
// message sent to the peer reaches the listeners added here and, as the Play services app would
// deliver it, the app's WearableListenerService declared in the manifest (started with the
// message in its intent; the host runs the started service).
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class MessageClient {
    public static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    static final String EXTRA_PATH = "path", EXTRA_DATA = "data", EXTRA_SOURCE = "sourceNodeId";
    private static final List<OnMessageReceivedListener> listeners = new ArrayList<>();
    private final Context context;

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    MessageClient(Context context) {
        this.context = context;
    }

    /**
     * Returns nothing in this stub, while Play services' addListener and removeListener return
     * tasks.
     */
    public void addListener(OnMessageReceivedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnMessageReceivedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public Task<Integer> sendMessage(String nodeId, final String path, final byte[] data) {
        if (!NodeClient.PEER.getId().equals(nodeId))
            return new Task<>(null, new IllegalArgumentException("Unknown node " + nodeId));

        // The message reaches listeners in this same process, the sender's own included, while
        // Play services delivers only to the target node.
        final MessageEvent event = new Event(path, data, "local");
        final List<OnMessageReceivedListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener listener : targets)
                    listener.onMessageReceived(event);
            }
        });

        Intent query = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            context.startService(new Intent(ACTION_MESSAGE_RECEIVED)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(EXTRA_PATH, path)
                    .putExtra(EXTRA_DATA, data)
                    .putExtra(EXTRA_SOURCE, event.getSourceNodeId()));
        }
        // The task holds the data length in this stub, while Play services gives a request id.
        return new Task<>(data.length, null);
    }

    static class Event implements MessageEvent {
        private final String path, source;
        private final byte[] data;

        Event(String path, byte[] data, String source) {
            this.path = path;
            this.data = data;
            this.source = source;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return source;
        }
    }
}
