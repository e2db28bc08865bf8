// Stand-in for Google Fit's Field: one value of a data type, whole or decimal.
package com.google.android.gms.fitness.data;

public class Field {
    public static final Field FIELD_STEPS = new Field("steps", true);
    public static final Field FIELD_CALORIES = new Field("calories", false);
    public static final Field FIELD_BPM = new Field("bpm", false);
    public static final Field FIELD_DISTANCE = new Field("distance", false);

    private final String name;
    final boolean whole;

    private Field(String name, boolean whole) {
        this.name = name;
        this.whole = whole;
    }

    public String getName() {
        return name;
    }
}
