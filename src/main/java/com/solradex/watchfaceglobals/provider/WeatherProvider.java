/*
 * Three plain constants, one for each named weather provider.
 */
package com.solradex.watchfaceglobals.provider;

public enum WeatherProvider {
    OPEN_WEATHER_MAP,
    DARK_SKY,
    APIXU
}
