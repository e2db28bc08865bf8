/*
 * Mutable weather reading with public fields; the constructor sets timestamp, temperature,
 * pressure and humidity to -1 and both strings to null.
 */
package com.solradex.watchfaceglobals.data;

public class WeatherSnapshot {
    public long timestamp;
    public double temperature;
    public double pressure;
    public int humidity;
    public String condition;
    public String stationName;

    public WeatherSnapshot(){
        timestamp = -1;
        temperature = -1;
        pressure = -1;
        condition = null;
        stationName = null;
        humidity = -1;
    }
}
