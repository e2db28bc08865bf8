/*
 * Declares named data fields with no values or behaviour of their own; the prefixes group them
 * into time and date, event, weather, battery, fitness and logo entries.
 */
package com.solradex.watchfaceglobals.provider;

public enum DataField {
    time,
    seconds,
    date,
    alternateTimeZone,
    eventName,
    eventTime,
    eventLocation,
    weather,
    weatherHighLow,
    weatherSunriseSunset,
    weatherWind,
    weatherDescription,
    weatherPressure,
    weatherHumidity,
    weatherDewPoint,
    weatherCloudCover,
    weatherOzone,
    weatherVisibility,
    weatherPrecipProb,
    weatherMoonPhase,
    weatherLocation,
    weatherTime,
    batteryPhone,
    batteryWatch,
    fitnessStepCount,
    fitnessCaloriesExpended,
    fitnessHeartRate,
    fitnessDistanceTravelled,
    logoDeveloper,
    logoApp
}
