// Stand-in for the Wear data layer's MessageEvent (Google Play services).
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
