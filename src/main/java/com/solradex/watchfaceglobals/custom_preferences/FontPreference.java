/*
 * Shows a single-choice dialog of typefaces, with labels and values taken from two parallel string
 * arrays, and draws each row in its own typeface. onPrepareDialogBuilder rebuilds fontNames and
 * fontTypes every time the dialog opens. The adapter and onClick both index into those lists, so
 * they depend on that method having run first. Picking a row saves the chosen FontStyle's enum
 * name under this preference's key and closes the dialog.
 */
package com.solradex.watchfaceglobals.custom_preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.solradex.watchfaceglobals.TypefaceUtils;
import com.solradex.watchfaceglobals.AppResources.ArrayIds;
import com.solradex.watchfaceglobals.AppResources.PreferenceKeys;
import com.solradex.watchfaceglobals.provider.FontStyle;

import java.util.ArrayList;
import java.util.List;

public class FontPreference extends DialogPreference implements DialogInterface.OnClickListener {
    /**
     * Row labels, index-aligned with fontTypes so that position i in the list maps to style i.
     */
    private List<String> fontNames;
    private List<FontStyle> fontTypes;

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog button presses arrive as negative which values, so they fall outside this range
        // and save nothing here.
        if (which >= 0 && which < fontTypes.size()) {
            FontStyle type = fontTypes.get(which);
            // The enum name is stored, which is the same form that FontStyle.valueOf reads back
            // when the dialog next opens.
            persistString(type.toString());

            // finish the dialog
            dialog.dismiss();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // fetch the list of fonts
        String[] entries = getContext().getResources().getStringArray(ArrayIds.typeface_entries);
        String[] values = getContext().getResources().getStringArray(ArrayIds.typeface_values);

        fontNames = new ArrayList<>();
        fontTypes = new ArrayList<>();
        FontStyle type;
        // Stays -1 when no row matches the saved font, so the list opens with nothing checked.
        int currentlyChecked = -1;
        String currentFontString = getContext().getResources().getString(PreferenceKeys.typeface_default);
        FontStyle currentFont = FontStyle.valueOf(getSharedPreferences().getString(getKey(), currentFontString));

        // loop through and make sure they're all valid
        for (int i = 0; i < entries.length; i++) {
            // If a value is unknown to FontStyle, or missing because values is shorter than
            // entries, that row becomes DEFAULT_BOLD but keeps its label.
            try {
                type = FontStyle.valueOf(values[i]);
            } catch (Exception e) {
                type = FontStyle.DEFAULT_BOLD;
            }

            // When several rows resolve to the same style, the last one is the one checked.
            if (type == currentFont)
                currentlyChecked = i;

            fontNames.add(entries[i]);
            fontTypes.add(type);
        }

        // set up the list adapter
        ListAdapter adapter = new FontListAdapter();

        // set up the builder
        builder.setSingleChoiceItems(adapter, currentlyChecked, this);
    }

    private class FontListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fontNames.size();
        }

        @Override
        public Object getItem(int position) {
            return fontNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, which matches the which index that onClick
            // receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View fontView = convertView;
            if (fontView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // Without a recycled view or an inflater, the row is returned as null.
                if (inflater != null)
                    fontView = inflater.inflate(
                            android.R.layout.select_dialog_singlechoice,
                            parent,
                            false);
            }

            if (fontView != null) {
                CheckedTextView text = (CheckedTextView) fontView.findViewById(android.R.id.text1);
                // Each label is rendered in the typeface it stands for, so the list previews every
                // font.
                text.setTypeface(TypefaceUtils.getTypeface(fontTypes.get(position),
                        getContext().getAssets()));
                text.setText(fontNames.get(position));
            }

            return fontView;
        }
    }
}
