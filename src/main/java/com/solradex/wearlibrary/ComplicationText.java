package com.solradex.wearlibrary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.solradex.watchfaceglobals.provider.DataField;

/**
 * One field of the face: its text, drawn with paint at a position given in percent of the
 * screen, and its icon beside it. It is drawn while enabled (by the preset), showing and visible
 * (by the settings).
 */
public class ComplicationText {
    public final DataField field;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean enabled = true, showing = true, visible = true;
    public float xPercent, xPercentAmbient, yPercent;
    boolean visibleInAmbient = true, showIcon, showIconAmbient;
    int textColor, textColorAmbient, iconColor, iconColorAmbient;
    Drawable icon;
    /** Where the field was drawn last, for taps. */
    final RectF bounds = new RectF();
    private String text = "";
    private int mode;

    public ComplicationText(DataField field) {
        this.field = field;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /**
     * Places the icon: 0 left of the text, 1 above it, 2 right of it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Shows a level from 0 to 100 on the icon, as the drawable's level.
     */
    public void setProgress(int level) {
        if (icon != null)
            icon.setLevel(Math.max(level, 0) * 100);
    }

    public float getWidth() {
        return paint.measureText(text);
    }

    /**
     * Draws the text with its baseline at y, anchored at x by the paint's alignment, and the icon
     * at the text's height beside it.
     */
    void draw(Canvas canvas, float x, float y, boolean ambient) {
        paint.setColor(ambient ? textColorAmbient : textColor);
        canvas.drawText(text, x, y, paint);

        float width = getWidth();
        float left = paint.getTextAlign() == Paint.Align.LEFT ? x : paint.getTextAlign() == Paint.Align.RIGHT ? x - width : x - width / 2;
        bounds.set(left, y + paint.ascent(), left + width, y + paint.descent());

        if (icon != null && (ambient ? showIconAmbient : showIcon)) {
            float iconSize = paint.getTextSize(), gap = iconSize / 4;
            float iconLeft = mode == 1 ? left + (width - iconSize) / 2 : mode == 2 ? left + width + gap : left - iconSize - gap;
            float iconTop = mode == 1 ? bounds.top - iconSize : bounds.centerY() - iconSize / 2;
            icon.setBounds((int) iconLeft, (int) iconTop, (int) (iconLeft + iconSize), (int) (iconTop + iconSize));
            icon.setColorFilter(ambient ? iconColorAmbient : iconColor, PorterDuff.Mode.SRC_IN);
            icon.draw(canvas);
            bounds.union(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
        }
    }
}
