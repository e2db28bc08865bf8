// Stand-in for the Wear data layer's entry point (Google Play services).
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(context.getApplicationContext());
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }
}
