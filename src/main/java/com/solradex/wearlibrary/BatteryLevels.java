package com.solradex.wearlibrary;

import com.solradex.watchfaceglobals.provider.DataSource;

/**
 * The last phone and watch battery levels (-1 until known), and the level each battery field
 * shows for a battery style, with the sides as WatchFace arranges them.
 */
public class BatteryLevels {
    int phone = -1, watch = -1;

    public int watchLevel(DataSource style) {
        switch (style) {
            case PHONE_ONLY:
            case PHONE_LEFT:
                return phone;
            case NONE:
                return 100;
            default:
                return watch;
        }
    }

    public int phoneLevel(DataSource style) {
        switch (style) {
            case WATCH_ONLY:
            case PHONE_LEFT:
                return watch;
            case NONE:
                return 100;
            default:
                return phone;
        }
    }
}
