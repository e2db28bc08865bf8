// Stand-in for Google Fit's Value.
package com.google.android.gms.fitness.data;

public class Value {
    private final float value;
    private final boolean whole;

    Value(float value, boolean whole) {
        this.value = value;
        this.whole = whole;
    }

    /**
     * Rounds any value in this stub, while Google Fit's asInt throws for a float field.
     */
    public int asInt() {
        return Math.round(value);
    }

    public float asFloat() {
        return value;
    }

    @Override
    public String toString() {
        return whole ? String.valueOf(asInt()) : String.valueOf(value);
    }
}
