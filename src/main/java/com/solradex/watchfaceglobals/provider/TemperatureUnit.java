package com.solradex.watchfaceglobals.provider;

/**
 * Units the weather temperatures are shown in. The polls deliver Kelvin.
 */
public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT,
    KELVIN
}
