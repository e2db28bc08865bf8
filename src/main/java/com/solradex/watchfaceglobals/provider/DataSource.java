/*
 * Five plain constants: phone left, phone right, watch only, phone only and none.
 */
package com.solradex.watchfaceglobals.provider;

public enum DataSource {
    PHONE_LEFT,
    PHONE_RIGHT,
    WATCH_ONLY,
    PHONE_ONLY,
    NONE
}
