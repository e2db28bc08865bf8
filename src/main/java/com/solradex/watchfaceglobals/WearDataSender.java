package com.solradex.watchfaceglobals;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * Sends a DataMap between the phone and the watch through the Wear data layer.
 */
public class WearDataSender {
    /**
     * Sends the map's bytes as a message on the path to every connected node.
     */
    public static void sendDataMap(Context context, final String path, DataMap dataMap) {
        final Context appContext = context.getApplicationContext();
        final byte[] data = dataMap.toByteArray();
        Wearable.getNodeClient(appContext).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
            @Override
            public void onSuccess(List<Node> nodes) {
                for (Node node : nodes) {
                    Log.d("WearDataSender", "Sending " + path + " to " + node.getDisplayName());
                    Wearable.getMessageClient(appContext).sendMessage(node.getId(), path, data);
                }
            }
        });
    }
}
