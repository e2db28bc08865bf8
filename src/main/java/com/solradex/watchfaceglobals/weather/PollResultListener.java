/*
 * Callback pair for pollers: onDataReady receives a DataMap of string values, and onNoPermission
 * reports a missing permission.
 */
package com.solradex.watchfaceglobals.weather;

import com.google.android.gms.wearable.DataMap;

public interface PollResultListener {
    public void onDataReady(DataMap wearDataMap);
    public void onNoPermission();
}
