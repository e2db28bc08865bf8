/*
 * Shows a preference row with its title, the saved hex color string as the summary, and a square
 * filled with that color, then opens ColorPickerActivity when tapped. getView parses the stored
 * string into currentColor, and onClick passes that int to the picker along with this preference's
 * key, so the picker opens on the color most recently drawn. The picker later saves under the same
 * key.
 */
package com.solradex.watchfaceglobals.custom_preferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solradex.watchfaceglobals.AppResources.LayoutIds;
import com.solradex.watchfaceglobals.AppResources.PreferenceKeys;
import com.solradex.watchfaceglobals.AppResources.ViewIds;

public class ColorPreference extends Preference {
    /**
     * Parsed color from the most recent getView call; it stays 0 if the row is clicked before it
     * has been drawn.
     */
    private int currentColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        Context context = getContext();

        // check for the saved color first, then fall back to the default
        String currentColorHex = getContext().getResources().getString(PreferenceKeys.text_color_default);
        // A saved string under this key takes precedence over the resource default, which is used
        // only when nothing is stored.
        currentColorHex = getSharedPreferences().getString(getKey(), currentColorHex);

        try {
            currentColor = Color.parseColor(currentColorHex);
        } catch (Exception e) {
            Toast.makeText(context, "Invalid hex color detected: " + currentColorHex, Toast.LENGTH_SHORT).show();
            currentColorHex = getContext().getResources().getString(PreferenceKeys.text_color_default);
            currentColor = Color.parseColor(currentColorHex);
        }

        Log.d("ColorPreference", "Current value is " + currentColorHex);

        View preferenceView = convertView;
        if (preferenceView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Without an inflater there is no view to build, so the row gets null.
            if (inflater == null)
                return null;
            else
                preferenceView = inflater.inflate(LayoutIds.color_preference, parent, false);
        }

        boolean enabled = this.isEnabled();
        if (preferenceView != null) {
            TextView title = (TextView) preferenceView.findViewById(ViewIds.preference_title);
            title.setText(getTitle());
            title.setEnabled(enabled);

            TextView summary = (TextView) preferenceView.findViewById(ViewIds.preference_summary);
            summary.setText(currentColorHex);
            summary.setEnabled(enabled);

            View colorSquare = preferenceView.findViewById(ViewIds.color_view);
            colorSquare.setBackgroundColor(currentColor);
            colorSquare.setEnabled(enabled);

            preferenceView.setEnabled(isEnabled());
        }

        return preferenceView;
    }

    @Override
    protected void onClick() {
        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
        intent.putExtra("key", getKey());
        // The picker falls back to white only when this extra is missing. Because 0 is still sent,
        // a row that was never drawn opens the picker as transparent black.
        intent.putExtra("color", currentColor);
        getContext().startActivity(intent);
        super.onClick();
    }
}
