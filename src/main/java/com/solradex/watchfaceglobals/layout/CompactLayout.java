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
    // fields are matched by their position in DataField
    @Override
    public float getYOffset(DataField field, int type, boolean isAmbient) {
        // Cases match DataField ordinals, so reordering or inserting DataField constants changes
        // which fields these offsets apply to.
        float yOffset;

        // Interactive mode moves ordinals 22 to 26 to their own positions. Ordinal 28 and every
        // other field fall through to the shared switch, so they get the same offset in both
        // modes.
        if(!isAmbient) {
            switch (field.ordinal()) {
                case 22:
                case 25:
                case 26:
                    yOffset = 85f;
                    return yOffset;
                case 23:
                case 24:
                    yOffset = 15f;
                    return yOffset;
                default:
                    // remaining fields use the same offsets as in ambient mode
                    break;
            }
        }

        // Ambient values for ordinals 22 to 26, plus ordinal 28 in every mode. For example,
        // ordinal 23 gets 15 when interactive and 30 when ambient.
        switch (field.ordinal()) {
            case 23:
                yOffset = 30f;
                break;
            case 24:
                yOffset = 27f;
                break;
            case 22:
                yOffset = 70f;
                break;
            case 25:
            case 26:
                yOffset = 73f;
                break;
            case 28:
                yOffset = 24f;
                break;
            default:
                yOffset = super.getYOffset(field, type, isAmbient);
        }

        return yOffset;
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

        // Ordinals 23 and 24 are left-aligned, and ordinals 22, 25 and 26 are right-aligned. This
        // matches their shared y offsets.
        switch (field.ordinal()) {
            case 23:
            case 24:
                alignment = Paint.Align.LEFT;
                break;
            case 22:
            case 25:
            case 26:
                alignment = Paint.Align.RIGHT;
                break;
            default:
                alignment = super.getTextAlignment(field, type);
        }

        return alignment;
    }

    @Override
    public float getXOffset(DataField field, int type) {
        return super.getXOffset(field, type);
    }

    @Override
    public int getIconSide(DataField field, int type) {
        int iconSide;

        // Ordinals 22, 25 and 26 are the right-aligned fields, and they use icon side 2. All
        // others keep the base value 0.
        switch (field.ordinal()) {
            case 22:
            case 25:
            case 26:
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
