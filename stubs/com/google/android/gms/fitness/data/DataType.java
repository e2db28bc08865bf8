// Stand-in for Google Fit's DataType. An aggregate type keeps its input type's name.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

/**
 * Only four types exist in this stub, of the many that Google Fit defines.
 */
public class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);
    public static final DataType AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED;
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", Field.FIELD_BPM);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);

    private final String name;
    private final Field field;

    private DataType(String name, Field field) {
        this.name = name;
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return Collections.singletonList(field);
    }

    /** The type of this name, or null. */
    public static DataType forName(String name) {
        for (DataType type : new DataType[]{TYPE_STEP_COUNT_DELTA, TYPE_CALORIES_EXPENDED, TYPE_HEART_RATE_BPM, TYPE_DISTANCE_DELTA})
            if (type.name.equals(name))
                return type;
        return null;
    }
}
