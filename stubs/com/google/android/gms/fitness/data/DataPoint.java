// Stand-in for Google Fit's DataPoint: one reading of a single-field data type at a time.
package com.google.android.gms.fitness.data;

public class DataPoint {
    private final DataType type;
    private final long timeMillis;
    private final float value;

    public DataPoint(DataType type, long timeMillis, float value) {
        this.type = type;
        this.timeMillis = timeMillis;
        this.value = value;
    }

    public DataType getDataType() {
        return type;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public Value getValue(Field field) {
        return new Value(value, field.whole);
    }
}
