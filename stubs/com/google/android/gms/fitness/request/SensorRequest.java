// Stand-in for Google Fit's SensorRequest: the data type to read live.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

public class SensorRequest {
    final DataType dataType;

    private SensorRequest(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private DataType dataType;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * Accepts a missing data type, which Google Fit's build() rejects.
         */
        public SensorRequest build() {
            return new SensorRequest(dataType);
        }
    }
}
