/*
 * Keeps one ComplicationText per DataField, styles each from shared preferences with
 * CompactLayout's per-preset defaults, and draws them on every frame the WatchFaceConfig engine
 * asks for. Data maps come from phone messages and from local broadcasts of the watch's own polls,
 * and both go through receive to updateFromDataMap. That method keeps shown values in the values
 * map and writes any other pair as a setting, which then reaches onSharedPreferenceChanged and a
 * single queued reload. A main-looper handler runs poller each minute to ask for the polls that
 * are due. createEngine must run before anything else, because it sets prefs, the keys and the
 * fields, and stop undoes its registrations.
 */
package com.solradex.wearlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solradex.omegawatchface.R;
import com.solradex.watchfaceglobals.TypefaceUtils;
import com.solradex.watchfaceglobals.WearDataSender;
import com.solradex.watchfaceglobals.layout.CompactLayout;
import com.solradex.watchfaceglobals.layout.WatchfaceResources;
import com.solradex.watchfaceglobals.provider.DataField;
import com.solradex.watchfaceglobals.provider.DataSource;
import com.solradex.watchfaceglobals.provider.FontStyle;
import com.solradex.watchfaceglobals.provider.TapAction;
import com.solradex.watchfaceglobals.provider.TemperatureUnit;
import com.solradex.watchfaceglobals.provider.WatchShape;
import com.solradex.watchfaceglobals.provider.WeatherProvider;
import com.solradex.wearlibrary.activities.ActivityAgenda;
import com.solradex.wearlibrary.activities.ActivityCalendar;
import com.solradex.wearlibrary.activities.ActivityWeather;
import com.solradex.wearlibrary.activities.SettingsActivity;
import com.solradex.wearlibrary.services.PollWearBatteryService;
import com.solradex.wearlibrary.services.PollWearCalendarService;
import com.solradex.wearlibrary.services.PollWearWeatherService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The watch face: each DataField is a ComplicationText placed and styled by CompactLayout's
 * defaults for the chosen preset and the per-field settings. The phone's maps (path
 * "com.example.omegawatchface.wear") and the watch's own polls (WearServiceHelper.sendDataMap)
 * reach updateFromDataMap; the face asks for polls at the intervals in settings.
 */
public abstract class WatchFaceBase extends CanvasWatchFaceService
        implements MessageClient.OnMessageReceivedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /** The keys of the phone's and the watch's poll results that the fields show. */
    private static final List<String> DATA_KEYS = Arrays.asList("batteryLevel", "phoneBatteryLevel", "watchBatteryLevel",
            "eventName", "eventLocation", "eventStartTime", "eventEndTime", "eventIsAllDay",
            "stepCount", "caloriesExpended", "heartRate", "distanceTraveled");
    /**
     * Marks a command map: updateFromDataMap never stores this key as a setting, and onTap puts
     * the chosen action under it when it sends to the phone.
     */
    private static final String ACTION_KEY = "com.example.omegawatchface.action";

    /**
     * createEngine fills it with every field; an EnumMap iterates in DataField declaration order,
     * so drawing and tap hit-testing follow that order.
     */
    protected final Map<DataField, ComplicationText> complications = new EnumMap<>(DataField.class);
    protected final BatteryLevels batteryLevels = new BatteryLevels();
    /**
     * Pixels, with size as the width; setScreenSize replaces both with the surface size, and text
     * sizes scale by size / 320.
     */
    protected int size, height;
    /**
     * ambientOff keeps the ambient bitmap from being drawn; showBatteryText is set back to true on
     * every loadPreferences.
     */
    protected boolean roundScreen, showBatteryText = true, ambientOff;
    /**
     * backgroundBitmap is drawn when interactive and foregroundBitmap in ambient; loadDrawables
     * decodes each only while it is null and its id is not 0.
     */
    protected Bitmap backgroundBitmap, foregroundBitmap;
    protected int drawableId, ambientDrawableId;
    /**
     * -1 until a data map carries a level; updateBatteryLevels copies both into batteryLevels.
     */
    protected int watchLevel = -1, phoneLevel = -1;
    /** Whether the preset was picked since the settings were last loaded. */
    protected boolean presetPicked;

    /**
     * Supplies the default for every per-field setting that is missing, by field and preset.
     */
    private final CompactLayout layout = new CompactLayout();
    /**
     * Last received value of each data key, as a string; createEngine seeds it from appDataSP so
     * weather shows before the next poll.
     */
    private final Map<String, String> values = new HashMap<>();
    /**
     * Elapsed-realtime of the last poll request for each kind; a kind with no entry is due at
     * once.
     */
    private final Map<String, Long> lastPolls = new HashMap<>();
    private final Paint tickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * poller and reload are both posted here, so loadPreferences and pollIfDue run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WatchfaceResources watchfaceResources;
    private SharedPreferences prefs;
    /**
     * Null until createEngine builds it, which is why receive and reload check it.
     */
    private WatchFaceConfig engine;
    private int preset;
    private String presetKey, shapeKey, twentyFourHourKey, dateFormatKey, timeZoneKey, allowTapKey, tickerKey,
            tickerColorKey, borderWidthKey, temperatureKey, speedKey, showWeatherKey, showCalendarKey,
            hideCalendarKey, showFitnessKey, typefaceDefault;

    private final BroadcastReceiver watchPolls = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The watch's poll services broadcast their result as the bytes of a DataMap under the
            // "dataMap" extra.
            receive(DataMap.fromByteArray(intent.getByteArrayExtra("dataMap")));
        }
    };

    private final Runnable poller = new Runnable() {
        @Override
        public void run() {
            pollIfDue();
            // Reschedules itself after each check; stop removes it, which ends the chain.
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Reloads the settings once for all the keys written in one go (the display screen writes
     * one a field).
     */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            loadPreferences();
            // Redraws so the reloaded styling shows without waiting for the next tick.
            if (engine != null)
                engine.invalidate();
        }
    };

    private void receive(DataMap dataMap) {
        // Only data changes redraw here; setting changes redraw through reload.
        if (updateFromDataMap(dataMap) && engine != null)
            engine.invalidate();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals("com.example.omegawatchface.wear"))
            receive(DataMap.fromByteArray(messageEvent.getData()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The |= keeps it set once the preset key has changed; other keys leave it as it was.
        presetPicked |= presetKey.equals(key);
        // When several keys change in a row, each call drops the reload still queued, so one
        // reload runs after the batch instead of one per key.
        handler.removeCallbacks(reload);
        handler.post(reload);
    }

    /**
     * Creates the fields and the engine, and starts listening for data and polling.
     */
    public WatchFaceConfig createEngine() {
        // Starting size from the display; onSurfaceChanged replaces it through setScreenSize.
        size = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        watchfaceResources = new WatchfaceResources(getResources());
        // Must come before loadPreferences, which reads every key name.
        loadKeys();
        // The fields must exist before loadPreferences, which styles them.
        for (DataField field : DataField.values())
            complications.put(field, new ComplicationText(field));
        // the last weather the face received, as the weather screen reads it
        for (Map.Entry<String, ?> entry : getSharedPreferences("appDataSP", Context.MODE_PRIVATE).getAll().entrySet())
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        // Styles are loaded before the engine exists, so the first frame already uses them.
        loadPreferences();

        // The engine is built before the listeners below, so data that arrives can already
        // invalidate it.
        engine = new WatchFaceConfig(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        Wearable.getMessageClient(this).addListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(watchPolls, new IntentFilter(WearServiceHelper.ACTION_DATA_MAP));
        // Runs the first poll check right away.
        handler.post(poller);
        return engine;
    }

    /** Stops listening and polling; the engine calls it when it is destroyed. */
    void stop() {
        // Removes both queued runnables so no reload or poll runs after the engine is gone; each
        // line after it undoes one registration from createEngine.
        handler.removeCallbacks(poller);
        handler.removeCallbacks(reload);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        Wearable.getMessageClient(this).removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(watchPolls);
    }

    void setScreenSize(int width, int height) {
        size = width;
        this.height = height;
        // Reloads because text sizes scale with width: a TextSize of 16 gives 16 px at width 320
        // and 20 px at width 400.
        loadPreferences();
    }

    /**
     * Resolves every preference key name from string resources; loadPreferences, updateTexts,
     * onTap and pollIfDue all read these fields.
     */
    protected void loadKeys() {
        Resources resources = getResources();
        presetKey = resources.getString(R.string.settings_preset_key);
        shapeKey = resources.getString(R.string.display_shape_key);
        twentyFourHourKey = resources.getString(R.string.twenty_four_hour_key);
        dateFormatKey = resources.getString(R.string.date_format_key);
        timeZoneKey = resources.getString(R.string.time_zone_key);
        allowTapKey = resources.getString(R.string.allow_tap_events_key);
        tickerKey = resources.getString(R.string.seconds_ticker_key);
        tickerColorKey = resources.getString(R.string.seconds_ticker_color_key);
        borderWidthKey = resources.getString(R.string.border_width_key);
        temperatureKey = resources.getString(R.string.temperature_type_key);
        speedKey = resources.getString(R.string.speed_type_key);
        showWeatherKey = resources.getString(R.string.show_weather_key);
        showCalendarKey = resources.getString(R.string.show_calendar_key);
        hideCalendarKey = resources.getString(R.string.calendar_hide_all_key);
        showFitnessKey = resources.getString(R.string.show_fitness_key);
        typefaceDefault = resources.getString(R.string.typeface_default);
    }

    private boolean flag(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Per-field settings are strings under the field name plus a suffix, such as "time" +
     * "TextSize"; String.valueOf lets numeric or enum layout defaults serve as defaults, and
     * callers parse the result, throwing on malformed values.
     */
    private String setting(DataField field, String suffix, Object defaultValue) {
        return prefs.getString(field.name() + suffix, String.valueOf(defaultValue));
    }

    /**
     * Styles every field from its settings, with the layout's defaults for the preset, then
     * applies the preset.
     */
    public void loadPreferences() {
        // The preset is stored as a string, "0" when unset.
        preset = Integer.parseInt(prefs.getString(presetKey, "0"));
        String defaultColor = layout.getDefaultColor();
        for (ComplicationText c : complications.values()) {
            DataField field = c.field;
            // Reset on every load so applyPreset starts from every field enabled and showing.
            c.enabled = true;
            c.showing = true;
            c.setMode(Integer.parseInt(setting(field, "IconSide", layout.getIconSide(field, preset))));
            c.paint.setTextAlign(Paint.Align.valueOf(setting(field, "TextAlignment", layout.getTextAlignment(field, preset))));
            // Example: a stored TextSize of 16 on a 400-px-wide screen gives 16 × 400 / 320 = 20
            // px.
            c.paint.setTextSize(Float.parseFloat(setting(field, "TextSize", layout.getTextSize(field, preset))) * size / 320f);
            c.paint.setTypeface(TypefaceUtils.getTypeface(FontStyle.valueOf(setting(field, "Typeface", typefaceDefault)), getAssets()));
            // the layout's ambient x offsets pull the side fields in
            c.xPercent = Float.parseFloat(setting(field, "XOffset", layout.getXOffset(field, preset, false)));
            // Reads the same key as xPercent, so a saved offset applies in both modes; only the
            // layout defaults differ.
            c.xPercentAmbient = Float.parseFloat(setting(field, "XOffset", layout.getXOffset(field, preset, true)));
            c.yPercent = Float.parseFloat(setting(field, "YOffset", layout.getYOffset(field, preset)));
            c.textColor = Color.parseColor(setting(field, "TextColor", defaultColor));
            c.textColorAmbient = Color.parseColor(setting(field, "TextColorAmbient", "#FFFFFF"));
            c.iconColor = Color.parseColor(setting(field, "IconColor", defaultColor));
            c.iconColorAmbient = Color.parseColor(setting(field, "IconColorAmbient", "#FFFFFF"));
            c.showIcon = flag(field.name() + "ShowIcon", layout.isStatic(field, preset));
            c.showIconAmbient = flag(field.name() + "ShowIconAmbient", layout.isStatic(field, preset));
            c.visibleInAmbient = flag(field.name() + "VisibleInAmbient", true);
            int iconId = layout.getIconResource(field, preset);
            // mutate gives this field's icon its own state, so setColorFilter and setLevel on it
            // leave other drawables from the same resource alone.
            c.icon = iconId == 0 ? null : ContextCompat.getDrawable(this, iconId).mutate();
        }
        tickerPaint.setColor(Color.parseColor(prefs.getString(tickerColorKey, defaultColor)));
        showBatteryText = true;
        // applyPreset comes last, after every field is styled.
        setupDrawables();
        applyPreset(preset);
    }

    protected void setupDrawables() {
        // AUTO follows the device's isScreenRound, ROUND forces round, and any other shape forces
        // not round.
        WatchShape shape = WatchShape.valueOf(prefs.getString(shapeKey, WatchShape.AUTO.toString()));
        roundScreen = shape == WatchShape.ROUND || (shape == WatchShape.AUTO && getResources().getConfiguration().isScreenRound());
    }

    protected void loadDrawables() {
        if (backgroundBitmap == null && drawableId != 0)
            backgroundBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), drawableId), size, height, true);
        if (foregroundBitmap == null && ambientDrawableId != 0)
            foregroundBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), ambientDrawableId), size, height, true);
    }

    /**
     * The base version refreshes visibility and battery levels; it is protected for subclasses to
     * override.
     */
    protected void applyPreset(int preset) {
        updateVisibility();
        updateBatteryLevels();
    }

    /**
     * Each field follows its visible setting, and the weather, event and fitness fields their
     * feature's switch.
     */
    protected void updateVisibility() {
        boolean weather = flag(showWeatherKey, true), calendar = flag(showCalendarKey, true) && !flag(hideCalendarKey, false),
                fitness = flag(showFitnessKey, false);
        for (ComplicationText c : complications.values()) {
            String name = c.field.name();
            // Example: "weatherWind" follows the weather switch, "eventName" the calendar one,
            // "fitnessHeartRate" the fitness one, and "time" is always allowed.
            boolean feature = name.startsWith("weather") ? weather : name.startsWith("event") ? calendar : !name.startsWith("fitness") || fitness;
            // The per-field Visible flag can hide a field only when its feature allows it; its
            // default comes from the layout for the preset.
            c.visible = feature && flag(name + "Visible", layout.isVisible(c.field, preset));
        }
    }

    protected void updateBatteryLevels() {
        batteryLevels.phone = phoneLevel;
        batteryLevels.watch = watchLevel;
    }

    /**
     * Poll results are kept for the fields (weather ones also in appDataSP, where the weather
     * screen reads them); any other pair is a setting and is stored as one. Returns whether the
     * face must be drawn again.
     */
    protected boolean updateFromDataMap(DataMap data) {
        // A map holding "weather_last_update" counts as weather, and then every key in it is kept
        // as data, even keys not in DATA_KEYS.
        boolean needsUpdate = false, isWeather = data.getString("weather_last_update") != null;
        SharedPreferences.Editor settings = prefs.edit();
        SharedPreferences appDataSP = getSharedPreferences("appDataSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor appData = appDataSP.edit();
        // a weather map replaces the last one, whose values are the only strings kept there
        if (isWeather) {
            // Only String entries are dropped, from values and appDataSP alike, so a weather key
            // that the new map lacks shows empty instead of stale.
            for (Map.Entry<String, ?> entry : appDataSP.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    values.remove(entry.getKey());
                    appData.remove(entry.getKey());
                }
            }
        }
        for (String key : data.keySet()) {
            String value = data.getString(key);
            // Outside weather maps only DATA_KEYS become data; other keys fall through as
            // settings.
            if (isWeather || DATA_KEYS.contains(key)) {
                values.put(key, value);
                if (isWeather)
                    appData.putString(key, value);
                needsUpdate = true;
            } else if (!key.equals(ACTION_KEY) && value != null) {
                // Writing these settings fires onSharedPreferenceChanged once applied, which
                // queues a reload.
                watchfaceResources.putPreference(settings, key, value);
            }
        }
        // apply writes to disk in the background.
        appData.apply();
        settings.apply();

        String phone = data.getString("phoneBatteryLevel"), watch = data.getString("watchBatteryLevel");
        // Parsed as float, then truncated: "87.5" becomes 87.
        if (phone != null)
            phoneLevel = (int) Float.parseFloat(phone);
        if (watch != null)
            watchLevel = (int) Float.parseFloat(watch);
        // The levels are copied only when the map carried one of them.
        if (phone != null || watch != null)
            updateBatteryLevels();
        return needsUpdate;
    }

    private String value(String key) {
        String value = values.get(key);
        // A missing key, a null, or the literal "null" all give "".
        return value == null || value.equals("null") ? "" : value;
    }

    /** The value times scale with its suffix, or "" when it is missing or negative (unknown). */
    private String number(String key, double scale, String format) {
        // Example: humidity "0.63" with scale 100 and "%.0f%%" gives "63%"; "-1" gives "". The
        // default locale picks the decimal separator.
        String value = value(key);
        if (value.isEmpty() || Double.parseDouble(value) < 0)
            return "";
        return String.format(Locale.getDefault(), format, Double.parseDouble(value) * scale);
    }

    private String temperature(TemperatureUnit unit, String key) {
        String value = value(key);
        // A missing value, or one at or below 0, gives "".
        return value.isEmpty() || Double.parseDouble(value) <= 0 ? "" : WearServiceHelper.formatTemperature(unit, Double.parseDouble(value), true);
    }

    private String time(SimpleDateFormat format, String key) {
        String value = value(key);
        // The value is milliseconds since the epoch; a negative one gives "".
        return value.isEmpty() || Long.parseLong(value) < 0 ? "" : format.format(new Date(Long.parseLong(value)));
    }

    /** Sets every field's text for the time now and the data received. */
    private void updateTexts() {
        Date now = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat(flag(twentyFourHourKey, true) ? "HH:mm" : "h:mm", Locale.getDefault());
        // A clone, so setting the zone here leaves timeFormat in the default zone; an unknown zone
        // id gives GMT.
        SimpleDateFormat zoneFormat = (SimpleDateFormat) timeFormat.clone();
        zoneFormat.setTimeZone(TimeZone.getTimeZone(prefs.getString(timeZoneKey, "UTC")));
        TemperatureUnit unit = TemperatureUnit.valueOf(prefs.getString(temperatureKey, getString(R.string.temperature_type_default)));
        WeatherProvider speedUnit = WeatherProvider.valueOf(prefs.getString(speedKey, getString(R.string.speed_type_default)));

        for (ComplicationText c : complications.values()) {
            String text;
            switch (c.field) {
                case time:
                    text = timeFormat.format(now);
                    break;
                case seconds:
                    text = new SimpleDateFormat("ss", Locale.getDefault()).format(now);
                    break;
                case date:
                    text = new SimpleDateFormat(prefs.getString(dateFormatKey, getString(R.string.date_format_default)), Locale.getDefault()).format(now);
                    break;
                case alternateTimeZone:
                    text = zoneFormat.format(now);
                    break;
                case eventName:
                    text = value("eventName");
                    break;
                case eventLocation:
                    text = value("eventLocation");
                    break;
                case eventTime:
                    // An all-day event shows the all-day string; otherwise start alone or "start -
                    // end", e.g. "09:00 - 10:30".
                    text = Boolean.parseBoolean(value("eventIsAllDay")) ? getString(R.string.all_day)
                            : time(timeFormat, "eventStartTime") + (value("eventEndTime").isEmpty() ? "" : " - " + time(timeFormat, "eventEndTime"));
                    break;
                case weather:
                    text = temperature(unit, "temperature");
                    break;
                case weatherHighLow:
                    // Low first, then high; a missing side leaves only the separator on that side.
                    text = temperature(unit, "weather_low") + " / " + temperature(unit, "weather_high");
                    break;
                case weatherSunriseSunset:
                    text = time(timeFormat, "sunrise") + " / " + time(timeFormat, "sunset");
                    break;
                case weatherWind:
                    // Without a speed the field is empty; a missing direction is passed as -1.
                    text = value("wind_speed").isEmpty() ? "" : WearServiceHelper.formatSpeed(speedUnit, Double.parseDouble(value("wind_speed")))
                            + " " + WearServiceHelper.formatWindDirection(Double.parseDouble(value("wind_direction").isEmpty() ? "-1" : value("wind_direction")));
                    break;
                case weatherDescription:
                    text = value("weather_description");
                    break;
                case weatherPressure:
                    text = number("pressure", 1, "%.0f mb");
                    break;
                case weatherHumidity:
                    // The humidity value is a fraction, so it is multiplied by 100.
                    text = number("humidity", 100, "%.0f%%");
                    break;
                case weatherDewPoint:
                    text = temperature(unit, "dewPoint");
                    break;
                case weatherCloudCover:
                    text = number("cloudCover", 1, "%.0f%%");
                    break;
                case weatherOzone:
                    text = number("ozone", 1, "%.0f DU");
                    break;
                case weatherVisibility:
                    text = number("visibility", 1, "%.1f km");
                    break;
                case weatherPrecipProb:
                    // The probability is a fraction, so it is multiplied by 100.
                    text = number("precipProbability", 100, "%.0f%%");
                    break;
                case weatherMoonPhase:
                    text = value("moonPhase").isEmpty() ? "" : WearServiceHelper.getMoonPhaseName(Double.parseDouble(value("moonPhase")));
                    break;
                case weatherLocation:
                    text = value("lastLocationName");
                    break;
                case weatherTime:
                    text = time(timeFormat, "weather_last_update");
                    break;
                case fitnessStepCount:
                    text = number("stepCount", 1, "%.0f");
                    break;
                case fitnessCaloriesExpended:
                    text = number("caloriesExpended", 1, "%.0f kcal");
                    break;
                case fitnessHeartRate:
                    text = number("heartRate", 1, "%.0f bpm");
                    break;
                case fitnessDistanceTravelled:
                    text = number("distanceTraveled", 1, "%.2f mi");
                    break;
                case logoDeveloper:
                    text = getString(R.string.developer_name);
                    break;
                case logoApp:
                    text = getString(R.string.app_name);
                    break;
                // Skips setText, so these fields keep whatever text they held.
                default:
                    // the battery fields get their text from updateBatteryLevels
                    continue;
            }
            c.setText(text);
        }
    }

    /**
     * The rows take three quarters of the height from a third of it down, so that the lift that
     * WatchFace gives each field (a third of the size for centred text) keeps them on the screen.
     */
    protected float getComplicationY(ComplicationText complication) {
        // Example: height 400 and yPercent 50 give 133.3 + 50 × 400 × 0.75 / 100 = 283.3; yPercent
        // 0 gives 133.3.
        return height / 3f + complication.yPercent * height * 0.75f / 100;
    }

    /**
     * Clears the tap areas of the last frame; each field is placed from xPercent and
     * getComplicationY as it is drawn.
     */
    protected void layoutComplications() {
        // An empty RectF contains no point, so a field not drawn this frame cannot take a tap.
        for (ComplicationText c : complications.values())
            c.bounds.setEmpty();
    }

    /**
     * The base version draws nothing and returns the canvas; forcePartial receives the ambient
     * flag from drawFace.
     */
    protected Canvas drawBatteryOverlay(Canvas canvas, boolean forcePartial) {
        return canvas;
    }

    /**
     * Draws one frame: the background for the mode and shape, the fields shown in this mode, the
     * seconds ticker when interactive, and the battery overlay.
     */
    void drawFace(Canvas canvas, boolean ambient) {
        // Clearing to black first keeps nothing from the last frame when there is no bitmap.
        canvas.drawColor(Color.BLACK);
        Bitmap background = ambient ? foregroundBitmap : backgroundBitmap;
        if (background != null && !(ambient && ambientOff))
            canvas.drawBitmap(background, 0, 0, null);

        // Texts are updated before drawing because draw measures the text to set each field's
        // bounds.
        updateTexts();
        layoutComplications();
        for (ComplicationText c : complications.values()) {
            // x is a percent of the width: xPercent 50 on a 400-px screen places it at 200.
            if (c.enabled && c.showing && c.visible && (!ambient || c.visibleInAmbient))
                c.draw(canvas, (ambient ? c.xPercentAmbient : c.xPercent) * size / 100, getComplicationY(c), ambient);
        }

        if (!ambient && flag(tickerKey, true)) {
            // The border width setting, "4" by default, is the dot's radius.
            float radius = Float.parseFloat(prefs.getString(borderWidthKey, "4"));
            // Six degrees a second from the top: at 15 s the angle is 90°, so the dot sits at x =
            // size − 2 × radius, y = height / 2.
            double angle = Math.toRadians(System.currentTimeMillis() / 1000 % 60 * 6);
            canvas.drawCircle((float) (size / 2 + Math.sin(angle) * (size / 2 - radius * 2)),
                    (float) (height / 2 - Math.cos(angle) * (height / 2 - radius * 2)), radius, tickerPaint);
        }
        // Drawn last so the overlay sits on top.
        drawBatteryOverlay(canvas, ambient);
    }

    /**
     * Runs the tap action of the field under the tap, when tap events are allowed.
     */
    void onTap(int x, int y) {
        if (!flag(allowTapKey, true))
            return;
        // The first field in enum order whose bounds hold the point takes the tap, and the loop
        // ends there even when its action is NONE.
        for (ComplicationText c : complications.values()) {
            if (!c.bounds.contains(x, y))
                continue;
            TapAction action = TapAction.valueOf(setting(c.field, "TapAction", layout.getTapAction(c.field, preset)));
            // Four actions open a watch screen; NEW_TASK is needed because the activity is started
            // from a service context.
            Class<?> screen = action == TapAction.WEATHER ? ActivityWeather.class : action == TapAction.CALENDAR ? ActivityCalendar.class
                    : action == TapAction.SCHEDULE ? ActivityAgenda.class : action == TapAction.SETTINGS ? SettingsActivity.class : null;
            if (screen != null) {
                startActivity(new Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (action != TapAction.NONE) {
                DataMap command = new DataMap();
                command.putString(ACTION_KEY, action.toString());
                WearDataSender.sendDataMap(this, "com.example.omegawatchface.mobile", command);
            }
            return;
        }
    }

    private boolean due(String what, int intervalKey, int defaultKey) {
        // Intervals are in minutes and stored as strings.
        int minutes = Integer.parseInt(prefs.getString(getString(intervalKey), getString(defaultKey)));
        Long last = lastPolls.get(what);
        long now = SystemClock.elapsedRealtime();
        // An interval of 0 or less turns the poll off; the long multiplication keeps large
        // intervals from overflowing int. Example: at 30 minutes, a check 29 minutes after the
        // last is skipped and one at 30 is due.
        if (minutes <= 0 || (last != null && now - last < minutes * 60000L))
            return false;
        // Recorded when it is due, so the request counts as done whether or not it reaches its
        // source.
        lastPolls.put(what, now);
        return true;
    }

    /**
     * Asks for each poll whose interval has passed, on the watch or the phone as the settings say.
     */
    private void pollIfDue() {
        // Style unset means PHONE_RIGHT.
        DataSource battery = DataSource.valueOf(prefs.getString(getString(R.string.battery_style_key), DataSource.PHONE_RIGHT.toString()));
        if (battery != DataSource.NONE && due("battery", R.string.battery_poll_interval_key, R.string.battery_poll_interval_default)) {
            // Every style but PHONE_ONLY makes the request with PollWearBatteryService, and every
            // style but WATCH_ONLY makes it with no class; both share one due check.
            if (battery != DataSource.PHONE_ONLY)
                WearServiceHelper.requestPoll(this, PollWearBatteryService.class, "com.example.omegawatchface.action.poll_battery");
            if (battery != DataSource.WATCH_ONLY)
                WearServiceHelper.requestPoll(this, null, "com.example.omegawatchface.action.poll_battery");
        }
        // Checked under the same condition that shows the event fields; due runs only when the
        // feature is on, so turning it back on polls at the first check if its interval has
        // passed.
        if (flag(showCalendarKey, true) && !flag(hideCalendarKey, false)
                && due("calendar", R.string.calendar_poll_interval_key, R.string.calendar_poll_interval_default))
            WearServiceHelper.requestPoll(this, WearServiceHelper.pollSource(this, R.string.calendar_poll_option_key, PollWearCalendarService.class),
                    "com.example.omegawatchface.action.poll_calendar");
        if (flag(showWeatherKey, true) && due("weather", R.string.weather_poll_interval_key, R.string.weather_poll_interval_default))
            WearServiceHelper.requestPoll(this, WearServiceHelper.pollSource(this, R.string.weather_poll_option_key, PollWearWeatherService.class),
                    "com.example.omegawatchface.action.poll_weather");
        if (flag(showFitnessKey, false) && due("fitness", R.string.fitness_poll_interval_key, R.string.fitness_poll_interval_default))
            WearServiceHelper.requestPoll(this, null, "com.example.omegawatchface.action.poll_fitness");
    }
}
