package com.solradex.watchfaceglobals.custom_preferences;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solradex.watchfaceglobals.AppResources.LayoutIds;
import com.solradex.watchfaceglobals.AppResources.MenuIds;
import com.solradex.watchfaceglobals.AppResources.PreferenceKeys;
import com.solradex.watchfaceglobals.AppResources.ViewIds;
import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.provider.DataField;
import com.google.android.gms.wearable.DataMap;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

/**
 * Activity that edits one color preference. It is launched with the preference key under "key" and
 * the starting color int under "color". Saving stores the hex string and closes.
 */
public class ColorPickerActivity extends AppCompatActivity {
    private ColorPicker colorPicker;
    private EditText hexEditText;
    private String preferenceKey;

    /**
     * Update the hex text box to reflect the current color
     */
    private void updateHexText() {
        // Formats the full ARGB int as eight digits, so the alpha byte is included even below 0x10.
        // For example, 0xFFFF0000 becomes "#ffff0000" and 0x0AFF0000 becomes "#0aff0000".
        String currentHex = String.format("#%08x", colorPicker.getColor());
        hexEditText.setText(currentHex);
    }

    /**
     * Normalizes the text box into a form Color.parseColor accepts, judging only by length. Under
     * 4 characters falls back to "#ffffff", 4 or 5 characters are expanded, 7 or 8 keep the first
     * 7, and 9 or more keep the first 9. The first character is copied as is.
     */
    private String readHexFromText() {
        String hexValue = hexEditText.getText().toString();

        // anything less than this isn't valid
        if (hexValue.length() < 4)
            return "#ffffff";

        // expand the short form by doubling each digit
        else if (hexValue.length() < 7) {
            char[] chars = hexValue.toCharArray();
            char[] finalVal;

            // For example, "#f0a" becomes "#ff00aa", and the 5-character "#f0a8" becomes
            // "#ff00aa88".
            if (hexValue.length() == 4)
                finalVal = new char[]{chars[0], chars[1], chars[1], chars[2], chars[2], chars[3], chars[3]};
            else
                finalVal = new char[]{chars[0], chars[1], chars[1], chars[2], chars[2], chars[3], chars[3], chars[4], chars[4]};
            return new String(finalVal);
        }

        // no complete alpha value, keep only the rgb part
        else if (hexValue.length() < 9)
            return hexValue.substring(0, 7);

        // it's good just the way it is
        return hexValue.substring(0, 9);
    }

    /**
     * Take the value presented in the hexEditText and send that to the color picker.
     */
    private void applyHexToPicker() {
        String hexVal = readHexFromText();

        // Text that Color.parseColor rejects leaves the picker as it is while the user types.
        int color;
        try {
            color = Color.parseColor(hexVal);
        } catch (IllegalArgumentException e) {
            return;
        }

        colorPicker.setColor(color);
    }

    /**
     * Saves the normalized text from the hex box rather than the picker's int, unless that text is
     * no color; then the picker's color is saved. Local preferences and the map sent to the
     * wearable receive the same values.
     */
    private void saveColor() {
        String hexValue = readHexFromText();
        try {
            Color.parseColor(hexValue);
        } catch (IllegalArgumentException e) {
            hexValue = String.format("#%08x", colorPicker.getColor());
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(preferenceKey, hexValue);

        DataMap dataMap = new DataMap();
        dataMap.putString(preferenceKey, hexValue);
        // The set-all key also overwrites every DataField's "<name>TextColor" entry with the same
        // hex, both locally and in the sent map.
        if (preferenceKey.equals(getResources().getString(PreferenceKeys.set_all_text_color_key))) {
            for (DataField element : DataField.values()) {
                dataMap.putString(element.toString() + "TextColor", hexValue);
                editor.putString(element.toString() + "TextColor", hexValue);
            }
        }

        // All puts go out in one asynchronous apply, so the set-all writes land together.
        editor.apply();

        WearDataSender.sendDataMap(this, "com.example.omegawatchface.wear", dataMap);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.color_picker_activity);

        // set up the top text
        hexEditText = (EditText) findViewById(ViewIds.color_et);
        // This runs on every key event, both down and up, and reparses the whole text each time.
        // Returning false lets the EditText still consume the key, so typing works.
        hexEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                applyHexToPicker();
                return false;
            }
        });

        // set up the color picker
        colorPicker = (ColorPicker) findViewById(ViewIds.picker);
        // Keeps the hex box in step while the wheel or bars are dragged.
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                updateHexText();
            }
        });

        // set up color bars
        ValueBar valueBar = (ValueBar) findViewById(ViewIds.valuebar);
        colorPicker.addValueBar(valueBar);
        SaturationBar saturationBar = (SaturationBar) findViewById(ViewIds.saturationbar);
        colorPicker.addSaturationBar(saturationBar);
        OpacityBar opacityBar = (OpacityBar) findViewById(ViewIds.opacitybar);
        colorPicker.addOpacityBar(opacityBar);

        // init from the launching intent
        preferenceKey = getIntent().getStringExtra("key");
        // Falls back to white when the launcher passed no color.
        int currentColor = getIntent().getIntExtra("color", Color.WHITE);

        colorPicker.setColor(currentColor);
        updateHexText();

        // configure the save/cancel buttons
        Button saveButton = (Button) findViewById(ViewIds.btn_ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColor();
            }
        });
        Button cancelButton = (Button) findViewById(ViewIds.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.color, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The up arrow closes without saving, just like cancel.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == ViewIds.action_save) {
            saveColor();
            return true;
        } else if (id == ViewIds.action_cancel) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
