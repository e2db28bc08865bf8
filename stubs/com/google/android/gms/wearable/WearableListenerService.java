// Stand-in for the Wear data layer's WearableListenerService (Google Play services): a started
// service that hands the message in its intent (see MessageClient) to onMessageReceived.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MessageClient.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            onMessageReceived(new MessageClient.Event(intent.getStringExtra(MessageClient.EXTRA_PATH),
                    intent.getByteArrayExtra(MessageClient.EXTRA_DATA), intent.getStringExtra(MessageClient.EXTRA_SOURCE)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
