// Stand-in for Google Fit's DataReadRequest: aggregated reads in time buckets, or raw reads with
// a limit, over a time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    public final List<DataType> aggregated, read;
    public final long startMillis, endMillis, bucketMillis;
    public final int limit;

    private DataReadRequest(Builder builder) {
        aggregated = builder.aggregated;
        read = builder.read;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
        limit = builder.limit;
    }

    public static class Builder {
        private final List<DataType> aggregated = new ArrayList<>(), read = new ArrayList<>();
        private long startMillis, endMillis, bucketMillis;
        private int limit;

        /**
         * The output type is ignored in this stub.
         */
        public Builder aggregate(DataType input, DataType output) {
            aggregated.add(input);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder read(DataType type) {
            read.add(type);
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Checks nothing in this stub, while Google Fit's builder rejects a request with no valid
         * time range, or with aggregates but no bucketing.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
