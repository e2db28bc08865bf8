// Stand-in for Google Fit's SensorsApi. Live readings come from Android's SensorManager: steps from
// the step counter (counted from the first reading), heart rate from the heart-rate sensor. The
// device has no sensor for calories or distance, so those requests deliver nothing.
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorsApi {
    private final Map<OnDataPointListener, List<SensorEventListener>> registered = new HashMap<>();

    SensorsApi() {
    }

    /**
     * Returns nothing in this stub, while Google Fit's add and remove return a PendingResult.
     */
    public void add(GoogleApiClient client, SensorRequest request, final OnDataPointListener listener) {
        final DataType type = request.getDataType();
        int sensorType = type == DataType.TYPE_STEP_COUNT_DELTA ? Sensor.TYPE_STEP_COUNTER
                : type == DataType.TYPE_HEART_RATE_BPM ? Sensor.TYPE_HEART_RATE : -1;
        SensorManager manager = (SensorManager) client.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorType < 0 || manager == null ? null : manager.getDefaultSensor(sensorType);
        // An unsupported type or an absent sensor is dropped silently here instead of giving a
        // failed status.
        if (sensor == null)
            return;
        SensorEventListener sensorListener = new SensorEventListener() {
            private float first = Float.NaN;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float value = event.values[0];
                if (type == DataType.TYPE_STEP_COUNT_DELTA) {
                    if (Float.isNaN(first))
                        first = value;
                    // Step values count from the first reading, so counter readings 1000, 1005,
                    // 1012 give 0, 5, 12, not the steps since the previous point that Google Fit's
                    // deltas hold.
                    value -= first;
                }
                listener.onDataPoint(new DataPoint(type, System.currentTimeMillis(), value));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (!registered.containsKey(listener))
            registered.put(listener, new ArrayList<SensorEventListener>());
        registered.get(listener).add(sensorListener);
    }

    public void remove(GoogleApiClient client, OnDataPointListener listener) {
        SensorManager manager = (SensorManager) client.getContext().getSystemService(Context.SENSOR_SERVICE);
        List<SensorEventListener> listeners = registered.remove(listener);
        if (listeners != null && manager != null)
            for (SensorEventListener sensorListener : listeners)
                manager.unregisterListener(sensorListener);
    }
}
