// Stand-in for Google Fit's DataSet: the points of one data type.
package com.google.android.gms.fitness.data;

import java.util.List;

public class DataSet {
    private final DataType type;
    private final List<DataPoint> points;

    public DataSet(DataType type, List<DataPoint> points) {
        this.type = type;
        this.points = points;
    }

    public DataType getDataType() {
        return type;
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
