/*
 * Draws a battery overlay on top of the base watch face: two arcs on round screens or two vertical
 * lines on square ones, whose lengths step with battery percentages, plus a smaller bottom
 * indicator in partial ambient mode. The battery style and ambient mode come from presets, shared
 * preferences or DataMap updates, and each of these paths recomputes ambientOff.
 * updateBatteryLevels maps the base's watch and phone levels onto the left and right slots and
 * sets the battery texts, and drawBatteryOverlay reads those slots. createEngine sets up the
 * paints, then derives the arc bounds and stroke width from size after the base engine exists.
 */
package com.solradex.wearlibrary;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.support.v4.content.ContextCompat;

import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.watchfaceglobals.provider.DataSource;
import com.google.android.gms.wearable.DataMap;

@SuppressWarnings("FieldCanBeLocal")
public class WatchFace extends WatchFaceBase
{
    /**
     * Controls what drawBatteryOverlay draws when forcePartial is set: DEFAULT redraws the full
     * battery overlay in the ambient paint, PARTIAL draws only the small bottom indicator, and OFF
     * draws neither; wherever the mode is assigned, OFF also sets the base's ambientOff flag.
     */
    public enum AmbientMode { DEFAULT, PARTIAL, OFF}

    /**
     * Square bounds for the round-screen arcs, inset on every side by the padding computed in
     * createEngine; empty until then.
     */
    private final RectF arcBounds = new RectF();
    private final Paint batteryPaint = new Paint();
    private final Paint ambientPaint = new Paint();
    private DataSource batteryStyle;
    /**
     * Despite the names, these hold the percentages for the left and right overlay slots:
     * watchBattery feeds the left arc or line and phoneBattery the right, and updateBatteryLevels
     * decides which device goes where. Both start at 100, which gives zero-length battery arcs and
     * lines, and both are clamped to at least 0 after each update.
     */
    private int phoneBattery = 100, watchBattery = 100;
    private AmbientMode ambientMode;

    /**
     * Preference and DataMap keys, resolved from string resources in loadKeys; until then no
     * DataMap key matches them.
     */
    private String batteryStyleKey, ambientIndicatorKey;

    // arc sweep in degrees for a battery percentage, drawn in steps
    private int batteryArcSweep(int percent)
    {
        // The sweep grows as the battery drains, in integer steps: (101 - percent) / 14 truncates,
        // so 100..88 give 0, 87..74 give 22 and 60 gives 44.
        if (percent >= 60) {
            return (102 - percent - 1) / 14 * 22;
        }
        // Below 60 the sweep starts at 66 and adds 11 degrees for each whole 10 percent: 59 gives
        // 66, 49 gives 77 and 0 gives 5 * 11 + 66 = 121.
        return (60-percent-1)/10 * 11 + 66;
    }

    /**
     * Sweep of the small ambient indicator, which grows with the charge instead of the drain: 100
     * gives (40 / 14) * 22 + 55 = 99, 60 gives 55, 59 gives 4 * 11 = 44, and anything below 10
     * gives 0.
     */
    private int ambientArcSweep(int percent)
    {
        if (percent >= 60) {
            return (percent - 60) / 14 * 22 + 55;
        }
        if (percent >= 10) {
            return (percent-10)/10 * 11;
        }
        return 0;
    }

    // fraction of the screen height covered by the battery line on square screens
    private double batteryLineFraction(int percent)
    {
        // The integer quotient is taken before multiplying by 0.17, so the fraction moves in
        // steps: 100 gives 0, 74 gives 0.17 and 60 gives 0.34.
        if (percent >= 60) {
            return (102 - percent - 1) / 14 * 0.17;
        }
        // Below 60 the fraction starts at 0.52 and adds 0.095 for each whole 10 percent step,
        // reaching 5 * 0.095 + 0.52 = 0.995 at 0.
        return (60 - percent - 1) / 10 * 0.095 + 0.52;
    }

    /**
     * Height fraction of the bottom indicator line on square screens, stepped like
     * ambientArcSweep: 100 gives 2 * 0.17 + 0.48 = 0.82, 60 gives 0.48, 59 gives 0.38, and
     * anything below 10 gives 0.
     */
    private double ambientLineFraction(int percent)
    {
        if (percent >= 60) {
            return (percent - 60) / 14 * 0.17 + 0.48;
        }
        if (percent >= 10) {
            return (percent-10)/10 * 0.095;
        }
        return 0;
    }

    /**
     * Pushes progress to the two battery complications from the base's levels for the current
     * style; callers run updateBatteryLevels first, so the texts and overlay slots change together
     * with the progress.
     */
    private void updateBatteryComplications()
    {
        int watchLevel = batteryLevels.watchLevel(batteryStyle);
        int phoneLevel = batteryLevels.phoneLevel(batteryStyle);

        complications.get(DataField.batteryWatch).setProgress(watchLevel);
        complications.get(DataField.batteryPhone).setProgress(phoneLevel);
    }

    @Override
    protected float getComplicationY(ComplicationText complication)
    {
        // The offset uses the same 0.06875 factor as the arc padding in createEngine. On a 320
        // pixel face it is 22 * 2.5 = 55, so left- or right-aligned texts move up by 55 and
        // centered ones by 110.
        float extra = size * 0.06875f * 2.5f;
        float y;

        switch (complication.paint.getTextAlign()) {
            case RIGHT:
            case LEFT:
                y = super.getComplicationY(complication);
                break;
            default:
                y = super.getComplicationY(complication);
                extra *= 2.0f;
                break;
        }

        return y - extra;
    }

    @Override
    protected Canvas drawBatteryOverlay(Canvas canvas, boolean forcePartial)
    {
        // The battery overlay is always drawn outside partial/ambient drawing. In ambient it is
        // drawn only in DEFAULT mode; PARTIAL draws the small indicator instead.
        boolean showBattery = !forcePartial || ambientMode == AmbientMode.DEFAULT;
        boolean showAmbientIndicator = forcePartial && ambientMode == AmbientMode.PARTIAL;

        // Square-screen lines sit 7 percent of size in from each side edge; their y values scale
        // with height.
        float lineX = 0.07f * size;

        // draw battery
        if (showBattery) {
            // Canvas angles run clockwise from three o'clock, so the left arc ends at 240 and
            // grows counter-clockwise, while the right arc starts at 300 and grows clockwise,
            // leaving a 60 degree gap at the top. At watchBattery 70 the sweep is 44 and the left
            // arc covers 196 to 240.
            if (roundScreen) {
                canvas.drawArc(arcBounds, 240 - batteryArcSweep(watchBattery), batteryArcSweep(watchBattery), false, forcePartial ? ambientPaint : batteryPaint);
                canvas.drawArc(arcBounds, 300, batteryArcSweep(phoneBattery), false, forcePartial ? ambientPaint : batteryPaint);
            } else {
                // Lines hang from the top edge down to the given fraction of height, so a fuller
                // battery draws a shorter line.
                canvas.drawLine(lineX, 0, lineX, (float) (batteryLineFraction(watchBattery) * height), forcePartial ? ambientPaint : batteryPaint);
                canvas.drawLine(size - lineX, 0, size - lineX, (float) (batteryLineFraction(phoneBattery) * height), forcePartial ? ambientPaint : batteryPaint);
            }
        }

        // draw small ambient indicator
        if (showAmbientIndicator) {
            // The indicator arcs grow upward on both sides of the 60 degree gap at the bottom: the
            // left one starts at 120 and the right one ends at 60.
            if (roundScreen) {
                canvas.drawArc(arcBounds, 120, ambientArcSweep(watchBattery), false, ambientPaint);
                canvas.drawArc(arcBounds, 60 - ambientArcSweep(phoneBattery), ambientArcSweep(phoneBattery), false, ambientPaint);
            } else {
                // Indicator lines rise from the bottom edge up to height minus the fraction of
                // height.
                canvas.drawLine(lineX, (float) height - (float) (ambientLineFraction(watchBattery) * height), lineX, height, ambientPaint);
                canvas.drawLine(size - lineX, (float) height - (float) (ambientLineFraction(phoneBattery) * height), size - lineX, height, ambientPaint);
            }
        }

        return canvas;
    }

    @Override
    protected void applyPreset(int preset)
    {
        // Presets 0 to 4 set the overlay style and ambient mode plus some complication modes and
        // flags. Complications a preset does not touch keep their current state, and any other
        // preset number changes nothing in this switch.
        switch (preset) {
            case 0:
                ambientMode = AmbientMode.DEFAULT;
                batteryStyle = DataSource.PHONE_LEFT;

                complications.get(DataField.weatherWind).enabled = true;
                complications.get(DataField.weatherHighLow).enabled = false;
                complications.get(DataField.weatherSunriseSunset).enabled = false;
                complications.get(DataField.weatherDescription).enabled = false;
                break;
            case 1:
                ambientMode = AmbientMode.DEFAULT;
                batteryStyle = DataSource.PHONE_RIGHT;

                complications.get(DataField.date).setMode(0);
                complications.get(DataField.weather).setMode(2);
                complications.get(DataField.weatherWind).setMode(0);
                complications.get(DataField.weatherHighLow).setMode(0);
                complications.get(DataField.weatherSunriseSunset).setMode(0);

                complications.get(DataField.batteryPhone).setMode(0);
                complications.get(DataField.batteryWatch).setMode(2);

                complications.get(DataField.fitnessCaloriesExpended).setMode(0);
                complications.get(DataField.fitnessStepCount).setMode(2);

                complications.get(DataField.weatherWind).enabled = false;
                complications.get(DataField.weatherHighLow).enabled = false;
                complications.get(DataField.weatherSunriseSunset).enabled = true;
                complications.get(DataField.weatherDescription).enabled = false;
                break;
            case 2:
                ambientMode = AmbientMode.DEFAULT;
                batteryStyle = DataSource.WATCH_ONLY;
                showBatteryText = false;

                complications.get(DataField.batteryPhone).setMode(2);
                complications.get(DataField.batteryWatch).setMode(0);

                complications.get(DataField.fitnessCaloriesExpended).setMode(2);
                complications.get(DataField.fitnessStepCount).setMode(0);

                complications.get(DataField.weatherWind).enabled = false;
                complications.get(DataField.weatherHighLow).enabled = true;
                complications.get(DataField.weatherSunriseSunset).enabled = false;
                complications.get(DataField.weatherDescription).enabled = false;

                complications.get(DataField.fitnessHeartRate).enabled = true;
                complications.get(DataField.fitnessCaloriesExpended).enabled = false;
                break;
            case 3:
                ambientMode = AmbientMode.OFF;
                batteryStyle = DataSource.NONE;

                complications.get(DataField.batteryPhone).enabled = false;
                complications.get(DataField.batteryWatch).enabled = false;
                complications.get(DataField.date).showing = false;
                break;
            case 4:
                ambientMode = AmbientMode.PARTIAL;
                batteryStyle = DataSource.PHONE_LEFT;

                complications.get(DataField.batteryPhone).enabled = true;
                complications.get(DataField.batteryWatch).enabled = true;
                complications.get(DataField.date).setMode(2);
                complications.get(DataField.weather).setMode(0);
                complications.get(DataField.weatherWind).setMode(2);
                complications.get(DataField.weatherHighLow).setMode(2);
                complications.get(DataField.weatherSunriseSunset).setMode(2);

                complications.get(DataField.batteryPhone).setMode(2);
                complications.get(DataField.batteryWatch).setMode(0);

                complications.get(DataField.weatherWind).enabled = false;
                complications.get(DataField.weatherHighLow).enabled = true;
                complications.get(DataField.weatherSunriseSunset).enabled = false;
                complications.get(DataField.weatherDescription).enabled = false;
                break;
        }
        // ambientOff is derived from the mode after the switch, for every preset number, before
        // the base class applies its part.
        ambientOff = ambientMode == AmbientMode.OFF;

        super.applyPreset(preset);
    }

    @Override
    protected boolean updateFromDataMap(DataMap data)
    {
        // The base result is returned unchanged; the battery style and ambient mode handled below
        // have no effect on it.
        boolean needsUpdate = super.updateFromDataMap(data);
        for (String key : data.keySet()) {
            String val = data.getString(key);
            if (key.equals(batteryStyleKey)) {
                // Enum.valueOf throws IllegalArgumentException for a name outside DataSource and
                // NullPointerException for a missing value. The slot mapping and texts are
                // recomputed before the complication progress.
                batteryStyle = DataSource.valueOf(val);
                updateBatteryLevels();
                updateBatteryComplications();
            } else if (key.equals(ambientIndicatorKey)) {
                // The same valueOf rule applies here; ambientOff has to follow the new mode.
                ambientMode = AmbientMode.valueOf(val);
                ambientOff = ambientMode == AmbientMode.OFF;
            }
        }
        return needsUpdate;
    }

    @Override
    public WatchFaceConfig createEngine()
    {
        // Both paints draw plain strokes without anti-aliasing, and BUTT caps end the arcs and
        // lines exactly at their computed angles and lengths.
        ambientPaint.setAntiAlias(false);
        ambientPaint.setStyle(Paint.Style.STROKE);
        ambientPaint.setStrokeCap(Paint.Cap.BUTT);
        ambientPaint.setColor(ContextCompat.getColor(this, R.color.overlay_ambient));

        batteryPaint.setAntiAlias(false);
        batteryPaint.setStyle(Paint.Style.STROKE);
        batteryPaint.setStrokeCap(Paint.Cap.BUTT);
        batteryPaint.setColor(ContextCompat.getColor(this, R.color.battery_overlay));

        // Geometry is derived only after the base engine is created, from the size value in force
        // at that point.
        WatchFaceConfig config = super.createEngine();

        // On a 320 pixel face the padding truncates to 22 and the bounds run from 22 to 298. The
        // 44 pixel stroke, centred on that path, reaches from the screen edge to 44 pixels inside
        // it.
        int padding = (int) (size * 0.06875);
        arcBounds.set(padding, padding, size - padding, size - padding);
        float strokeSize = padding * 2;
        batteryPaint.setStrokeWidth(strokeSize);
        ambientPaint.setStrokeWidth(strokeSize);

        return config;
    }

    @Override
    protected void setupDrawables()
    {
        super.setupDrawables();

        // Both bitmaps are cleared before loadDrawables runs with the ids chosen below.
        backgroundBitmap = null;
        foregroundBitmap = null;

        if (roundScreen)
        {
            ambientDrawableId = R.drawable.watch_face_round_ambient;
            drawableId = R.drawable.watch_face_round;
        } else {
            ambientDrawableId = R.drawable.watch_face_square_ambient;
            drawableId = R.drawable.watch_face_square;
        }

        loadDrawables();
    }

    @Override
    protected void loadKeys()
    {
        super.loadKeys();
        Resources resources = getResources();
        // updateFromDataMap matches against these keys, and loadPreferences reads and writes them.
        batteryStyleKey = resources.getString(R.string.battery_style_key);
        ambientIndicatorKey = resources.getString(R.string.battery_ambient_indicator_mode_key);
    }

    @Override
    public void loadPreferences()
    {
        super.loadPreferences();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A preset just picked brings its battery style and ambient mode into the settings.
        if (presetPicked) {
            // The flag is reset so the preset values are written only once; later loads read
            // whatever the settings hold.
            presetPicked = false;
            // apply updates the in-memory preferences at once, so the reads below already see
            // these values.
            prefs.edit().putString(batteryStyleKey, batteryStyle.toString()).putString(ambientIndicatorKey, ambientMode.toString()).apply();
        }
        // Stored names go through valueOf, which throws on a name outside the enum; keys with no
        // stored value fall back to PHONE_RIGHT and DEFAULT.
        batteryStyle = DataSource.valueOf(prefs.getString(batteryStyleKey, DataSource.PHONE_RIGHT.toString()));
        ambientMode = AmbientMode.valueOf(prefs.getString(ambientIndicatorKey, AmbientMode.DEFAULT.toString()));
        ambientOff = ambientMode == AmbientMode.OFF;

        // visibility, arcs and battery texts follow the style in force
        updateVisibility();
        updateBatteryLevels();
        updateBatteryComplications();
    }

    @Override
    protected void updateVisibility()
    {
        super.updateVisibility();

        // &= can only hide: style NONE hides both battery complications, and any other style keeps
        // the base's visibility.
        complications.get(DataField.batteryPhone).visible &= batteryStyle != DataSource.NONE;
        complications.get(DataField.batteryWatch).visible &= batteryStyle != DataSource.NONE;
    }

    @Override
    protected void layoutComplications()
    {
        ComplicationText time = complications.get(DataField.time);
        ComplicationText second = complications.get(DataField.seconds);
//noinspection SuspiciousNameCombination
        second.xPercent = (size / 2 + (time.getWidth() + second.getWidth()) / 2 * 1.1f) * 100 / size;
        // Ambient mode uses the same position; both values are set before the base layout runs.
        second.xPercentAmbient = second.xPercent;

        super.layoutComplications();
    }

    @Override
    protected void updateBatteryLevels()
    {
        // The base update runs first; the mapping below reads watchLevel and phoneLevel
        // afterwards.
        super.updateBatteryLevels();

        // update battery level from new phone/watch levels & battery style
        if (batteryStyle != null) {
            // Maps the two device levels onto the left (watchBattery) and right (phoneBattery)
            // slots. PHONE_LEFT swaps them, the ONLY styles mirror one device on both sides, and
            // NONE sets 100, which gives zero-length battery arcs and lines. A null style leaves
            // both slots as they were.
            switch (batteryStyle) {
                case WATCH_ONLY:
                    watchBattery = watchLevel;
                    phoneBattery = watchLevel;
                    break;
                case PHONE_ONLY:
                    watchBattery = phoneLevel;
                    phoneBattery = phoneLevel;
                    break;
                case PHONE_LEFT:
                    watchBattery = phoneLevel;
                    phoneBattery = watchLevel;
                    break;
                case PHONE_RIGHT:
                    watchBattery = watchLevel;
                    phoneBattery = phoneLevel;
                    break;
                case NONE:
                    watchBattery = 100;
                    phoneBattery = 100;
                    break;
            }
        }

        // update battery text (optional)
        String watchText = "", phoneText = "";
        if (showBatteryText) {
            // A negative level shows as "?"; the texts stay empty when showBatteryText is off.
            watchText = (watchBattery > -1) ? String.valueOf(watchBattery) : "?";
            phoneText = (phoneBattery > -1) ? String.valueOf(phoneBattery) : "?";
        }
        //noinspection ConstantConditions
        complications.get(DataField.batteryPhone).setText(phoneText);
        //noinspection ConstantConditions
        complications.get(DataField.batteryWatch).setText(watchText);

        // Clamping comes after the texts, so "?" survives while the drawing gets 0. For example,
        // watchLevel -1 under PHONE_RIGHT shows "?" and draws the 0 percent sweep of 121 degrees.
        watchBattery = Math.max(watchBattery, 0);
        phoneBattery = Math.max(phoneBattery, 0);
    }

    @Override
    public WallpaperService.Engine onCreateEngine()
    {
        // Every new engine reruns createEngine, which reapplies the paints and arc geometry.
        return createEngine();
    }
}
