package com.solradex.watchfaceglobals;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.solradex.watchfaceglobals.provider.FontStyle;

import java.util.Locale;

/**
 * The typeface of each FontStyle: the four default styles are Android's own, every other style
 * is the font asset "fonts/<style name in lower case>.ttf".
 */
public class TypefaceUtils {
    public static Typeface getTypeface(FontStyle fontStyle, AssetManager assets) {
        switch (fontStyle) {
            case DEFAULT:
                return Typeface.DEFAULT;
            case DEFAULT_BOLD:
                return Typeface.DEFAULT_BOLD;
            case DEFAULT_ITALIC:
                return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            case DEFAULT_BOLD_ITALIC:
                return Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            default:
                return Typeface.createFromAsset(assets, "fonts/" + fontStyle.name().toLowerCase(Locale.US) + ".ttf");
        }
    }
}
