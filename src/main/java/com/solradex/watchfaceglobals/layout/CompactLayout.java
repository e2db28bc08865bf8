package com.solradex.watchfaceglobals.layout;

import android.content.res.Resources;
import android.graphics.Paint;

import com.solradex.watchfaceglobals.AppResources;
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.watchfaceglobals.provider.FontStyle;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CompactLayout extends DefaultLayout {
    @Override
    public float getXOffset(DataField field, int type, boolean isAmbient) {
        float xOffset;

        // Interactive mode moves the battery and the first three fitness fields to their own
        // positions. logoDeveloper and every other field fall through to the shared switch, so they
        // get the same offset in both modes.
        if(!isAmbient) {
            switch (field) {
                case batteryPhone:
                case fitnessCaloriesExpended:
                case fitnessHeartRate:
                    return 85f;
                case batteryWatch:
                case fitnessStepCount:
                    return 15f;
                default:
                    // remaining fields use the same offsets as in ambient mode
                    break;
            }
        }

        // Ambient values for those five fields, plus logoDeveloper in every mode. For example,
        // batteryWatch gets 15 when interactive and 30 when ambient.
        switch (field) {
            case batteryWatch:
                xOffset = 30f;
                break;
            case fitnessStepCount:
                xOffset = 27f;
                break;
            case batteryPhone:
                xOffset = 70f;
                break;
            case fitnessCaloriesExpended:
            case fitnessHeartRate:
                xOffset = 73f;
                break;
            case logoDeveloper:
                xOffset = 24f;
                break;
            default:
                xOffset = super.getXOffset(field, type, isAmbient);
        }

        return xOffset;
    }

    @Override
    public FontStyle getFontStyle() {
        return super.getFontStyle();
    }

    @Override
    public List<String> getPreferenceKeys(Resources resources) {
        // Replaces the base class's empty list. The border width key comes first, then the seconds
        // ticker key.
        List<String> preferenceKeys = new ArrayList<>();
        preferenceKeys.add(resources.getString(AppResources.PreferenceKeys.border_width_key));
        preferenceKeys.add(resources.getString(AppResources.PreferenceKeys.seconds_ticker_key));
        return preferenceKeys;
    }

    @Override
    public boolean isVisible(DataField field, int type) {
        boolean isVisible = false;

        // Hides the app logo and heart rate whatever the type. All other fields keep the base
        // visibility rules.
        switch (field) {
            case logoApp:
            case fitnessHeartRate:
                break;
            default:
                isVisible = super.isVisible(field, type);
        }

        return isVisible;
    }

    @Override
    public float getTextSize(DataField field, int type) {
        return super.getTextSize(field, type);
    }

    @Override
    public Paint.Align getTextAlignment(DataField field, int type) {
        Paint.Align alignment;

        // batteryWatch and fitnessStepCount are left-aligned, and batteryPhone,
        // fitnessCaloriesExpended and fitnessHeartRate are right-aligned. This matches their shared
        // x offsets.
        switch (field) {
            case batteryWatch:
            case fitnessStepCount:
                alignment = Paint.Align.LEFT;
                break;
            case batteryPhone:
            case fitnessCaloriesExpended:
            case fitnessHeartRate:
                alignment = Paint.Align.RIGHT;
                break;
            default:
                alignment = super.getTextAlignment(field, type);
        }

        return alignment;
    }

    @Override
    public float getYOffset(DataField field, int type) {
        return super.getYOffset(field, type);
    }

    @Override
    public int getIconSide(DataField field, int type) {
        int iconSide;

        // The right-aligned fields use icon side 2. All others keep the base value 0.
        switch (field) {
            case batteryPhone:
            case fitnessCaloriesExpended:
            case fitnessHeartRate:
                iconSide = 2;
                break;
            default:
                iconSide = super.getIconSide(field, type);
        }

        return iconSide;
    }

    @Override
    public boolean isStatic(DataField field, int type) {
        return super.isStatic(field, type);
    }
}
