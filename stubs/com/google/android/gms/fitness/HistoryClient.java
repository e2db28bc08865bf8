// Stand-in for Google Fit's HistoryClient. It answers from the data points recorded in the app's
// file "fitness-history.csv" (one "type name,time in ms,value" a line), aggregated over the asked
// range as Google Fit aggregates them.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryClient {
    private final Context context;

    HistoryClient(Context context) {
        this.context = context;
    }

    /** The recorded points of this type from start (inclusive) to end (exclusive), oldest first. */
    private List<DataPoint> recorded(DataType type, long start, long end) throws IOException {
        List<DataPoint> points = new ArrayList<>();
        File file = new File(context.getFilesDir(), "fitness-history.csv");
        if (!file.exists())
            return points;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.trim().split(",");
                if (parts.length == 3 && parts[0].equals(type.getName())) {
                    long time = Long.parseLong(parts[1]);
                    if (time >= start && time < end)
                        points.add(new DataPoint(type, time, Float.parseFloat(parts[2])));
                }
            }
        }
        Collections.sort(points, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint a, DataPoint b) {
                return Long.compare(a.getTimeMillis(), b.getTimeMillis());
            }
        });
        return points;
    }

    private DataSet total(DataType type, long start, long end) throws IOException {
        List<DataPoint> points = recorded(type, start, end);
        float sum = 0;
        for (DataPoint point : points)
            sum += point.getValue(type.getFields().get(0)).asFloat();
        List<DataPoint> result = new ArrayList<>();
        if (!points.isEmpty())
            result.add(new DataPoint(type, start, sum));
        return new DataSet(type, result);
    }

    /**
     * Answers at once from the file, so the task is already finished when returned, unlike Google
     * Fit's, which completes later.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        try {
            List<Bucket> buckets = new ArrayList<>();
            if (!request.aggregated.isEmpty()) {
                // With aggregates but no bucketByTime, this stub makes one bucket over the whole
                // range, while Google Fit's builder rejects such a request.
                long step = request.bucketMillis > 0 ? request.bucketMillis : request.endMillis - request.startMillis;
                for (long start = request.startMillis; start < request.endMillis; start += step) {
                    List<DataSet> sets = new ArrayList<>();
                    for (DataType type : request.aggregated)
                        sets.add(total(type, start, Math.min(start + step, request.endMillis)));
                    buckets.add(new Bucket(sets));
                }
            }
            List<DataSet> sets = new ArrayList<>();
            for (DataType type : request.read) {
                List<DataPoint> points = recorded(type, request.startMillis, request.endMillis);
                Collections.reverse(points);
                if (request.limit > 0 && points.size() > request.limit)
                    points = points.subList(0, request.limit);
                sets.add(new DataSet(type, points));
            }
            return new Task<>(new DataReadResponse(buckets, sets), null);
        } catch (IOException | RuntimeException e) {
            return new Task<>(null, e);
        }
    }

    public Task<DataSet> readDailyTotal(DataType type) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        try {
            return new Task<>(total(type, midnight.getTimeInMillis(), System.currentTimeMillis() + 1), null);
        } catch (IOException | RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
