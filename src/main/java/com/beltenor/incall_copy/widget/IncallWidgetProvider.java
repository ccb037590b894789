/*
 * Renders a home-screen widget as a grid of up to 4×4 cells from JSON kept in shared preferences,
 * and turns taps into launches of MainActivity. Companion.updateAppWidget does all the drawing. It
 * hides every row and cell, sizes the grid from the widget's reported maximum size, and picks one
 * enabled config for the widget id. It then fills each cell either as a tappable control (icon,
 * label, PendingIntent) or as a read-only data cell whose text getCarDataValue formats from stored
 * car data. onUpdate, onAppWidgetOptionsChanged and the ACTION_UPDATE_WIDGET broadcast all lead
 * into that method, while ACTION_BUTTON_CLICK relaunches the app through sendCommandToFlutter. The
 * four 16-slot id tables are shared by index, so slot n of each belongs to the same cell.
 */
package com.beltenor.incall_copy.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.beltenor.incall_copy.MainActivity;
import com.beltenor.incall_copy.R;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IncallWidgetProvider extends AppWidgetProvider {
    /**
     * Root view of each of the 16 cell slots, indexed by cellIndex = row * 4 + col; it receives
     * visibility, background colour and, for control cells, the click intent.
     */
    private static final int[] cellIds = {
        R.id.cell_0, R.id.cell_1, R.id.cell_2, R.id.cell_3,
        R.id.cell_4, R.id.cell_5, R.id.cell_6, R.id.cell_7,
        R.id.cell_8, R.id.cell_9, R.id.cell_10, R.id.cell_11,
        R.id.cell_12, R.id.cell_13, R.id.cell_14, R.id.cell_15
    };
    /**
     * Icon view per slot, same indexing as cellIds; it is shown only for control cells.
     */
    private static final int[] iconIds = {
        R.id.cell_icon_0, R.id.cell_icon_1, R.id.cell_icon_2, R.id.cell_icon_3,
        R.id.cell_icon_4, R.id.cell_icon_5, R.id.cell_icon_6, R.id.cell_icon_7,
        R.id.cell_icon_8, R.id.cell_icon_9, R.id.cell_icon_10, R.id.cell_icon_11,
        R.id.cell_icon_12, R.id.cell_icon_13, R.id.cell_icon_14, R.id.cell_icon_15
    };
    /**
     * Label text view per slot, same indexing as cellIds; it is filled for both control and data
     * cells.
     */
    private static final int[] labelIds = {
        R.id.cell_label_0, R.id.cell_label_1, R.id.cell_label_2, R.id.cell_label_3,
        R.id.cell_label_4, R.id.cell_label_5, R.id.cell_label_6, R.id.cell_label_7,
        R.id.cell_label_8, R.id.cell_label_9, R.id.cell_label_10, R.id.cell_label_11,
        R.id.cell_label_12, R.id.cell_label_13, R.id.cell_label_14, R.id.cell_label_15
    };
    /**
     * Value text view per slot, same indexing as cellIds; it is shown only for data cells.
     */
    private static final int[] dataIds = {
        R.id.cell_data_0, R.id.cell_data_1, R.id.cell_data_2, R.id.cell_data_3,
        R.id.cell_data_4, R.id.cell_data_5, R.id.cell_data_6, R.id.cell_data_7,
        R.id.cell_data_8, R.id.cell_data_9, R.id.cell_data_10, R.id.cell_data_11,
        R.id.cell_data_12, R.id.cell_data_13, R.id.cell_data_14, R.id.cell_data_15
    };
    /**
     * One container per grid row; a row is made visible as soon as any cell in it is filled.
     */
    private static final int[] rowIds = {R.id.row_1, R.id.row_2, R.id.row_3, R.id.row_4};
    /**
     * Holds the drawing and formatting helpers that the provider callbacks call in place of static
     * methods.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Broadcast action handled in onReceive, which forwards the button_function extra to the app;
     * the cells drawn here do not use it, because their intents target MainActivity directly.
     */
    public static final String ACTION_BUTTON_CLICK = "com.beltenor.incall_copy.WIDGET_BUTTON_CLICK";
    public static final String EXTRA_BUTTON_FUNCTION = "button_function";
    public static final String EXTRA_WIDGET_ID = "widget_id";
    /**
     * Broadcast action that makes onReceive redraw every placed instance of this provider.
     */
    public static final String ACTION_UPDATE_WIDGET = "com.beltenor.incall_copy.WIDGET_UPDATE";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Rebuilds the whole RemoteViews for one widget from scratch and pushes it; nothing from a
         * previous draw is kept, so every call must set everything that should be visible.
         */
        public final void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.incall_widget);
            // Starting with all rows and cells hidden means only the cells filled below appear;
            // with no config, no enabled config or a parse error, the widget shows just its
            // container.
            for (int r = 0; r < 4; r++) {
                views.setViewVisibility(IncallWidgetProvider.rowIds[r], View.GONE);
            }
            for (int i = 0; i < 16; i++) {
                views.setViewVisibility(IncallWidgetProvider.cellIds[i], View.GONE);
            }
            // The max width and height are in dp; when the host has not reported them, 40 is used,
            // which gives a 1×1 grid.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int widthDp = options.getInt("appWidgetMaxWidth", 40);
            int heightDp = options.getInt("appWidgetMaxHeight", 40);
            // Each 70 dp gives one column, rounded from 50 dp up. For example, 250 dp gives (250 +
            // 20) / 70 = 3 columns, and 40 dp gives 0, which is clamped up to 1.
            int cols = RangesKt.coerceIn((widthDp + 20) / 70, 1, 4);
            int rows = RangesKt.coerceIn((heightDp + 20) / 70, 1, 4);
            int totalCells = cols * rows;
            // The "flutter." key prefix follows the store layout of Flutter's shared_preferences
            // plugin, so both values are JSON strings saved from the Dart side.
            SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            String configsJson = prefs.getString("flutter.widget_configs", null);
            String carDataJson = prefs.getString("flutter.widget_car_data", null);
            JSONObject carData;
            try {
                // Car data is parsed before the configs, so malformed car data ends the method
                // before updateAppWidget and the widget keeps whatever it showed before.
                carData = carDataJson != null ? new JSONObject(carDataJson) : null;
            } catch (JSONException e) {
                // Malformed car data is propagated unchecked to the caller
                throw sneakyThrow(e);
            }
            if (configsJson != null) {
                try {
                    JSONArray configsArray = new JSONArray(configsJson);
                    ArrayList<JSONObject> enabledConfigs = new ArrayList<>();
                    for (int i = 0; i < configsArray.length(); i++) {
                        JSONObject config = configsArray.getJSONObject(i);
                        // A config without an isEnabled flag counts as disabled.
                        if (config.optBoolean("isEnabled", false)) {
                            enabledConfigs.add(config);
                        }
                    }
                    // With no enabled config, no colours are set and the cleared layout is pushed.
                    if (!enabledConfigs.isEmpty()) {
                        // Several widgets share the enabled list in rotation. For example, with 3
                        // enabled configs, widget ids 1, 2, 3 and 4 get configs 0, 1, 2 and 0.
                        int configIndex = (appWidgetId - 1) % enabledConfigs.size();
                        JSONObject config = enabledConfigs.get(configIndex);
                        JSONArray elements = config.optJSONArray("elements");
                        double blurLevel = config.optDouble("blurLevel", 0.5d);
                        double cellBlurLevel = config.optDouble("cellBlurLevel", 0.4d);
                        float fontSize = (float) config.optDouble("fontSize", 12.0d);
                        // A higher blurLevel makes the widget background more transparent. The
                        // default 0.5 gives alpha 0.5 * 180 + 40 = 130, level 0 gives 220 and
                        // level 1 gives 40, and out-of-range levels are clamped to 40..220.
                        int bgAlpha = (int) ((1.0d - blurLevel) * 180 + 40);
                        // OR-ing with 0xFFFFFF makes the colour white at the computed alpha in the
                        // top byte.
                        int bgColor = (RangesKt.coerceIn(bgAlpha, 40, 220) << 24) | 16777215;
                        views.setInt(R.id.widget_container, "setBackgroundColor", bgColor);
                        // Unlike the background, a higher cellBlurLevel makes cells more opaque.
                        // The default 0.4 gives 0.4 * 120 + 30 = 78, clamped to 30..150.
                        int cellAlpha = (int) (cellBlurLevel * 120 + 30);
                        int cellColor = (RangesKt.coerceIn(cellAlpha, 30, 150) << 24) | 16777215;
                        if (elements != null) {
                            // Elements past the grid capacity are not drawn. For example, 10
                            // elements on a 2×2 widget show only the first 4.
                            int displayCount = Math.min(elements.length(), totalCells);
                            for (int i = 0; i < displayCount; i++) {
                                JSONObject element = elements.getJSONObject(i);
                                String type = element.optString("type", "info");
                                if (type == null) {
                                    type = "info";
                                }
                                String label = element.optString("label", "");
                                if (label == null) {
                                    label = "";
                                }
                                String icon = element.optString("icon", "");
                                if (icon == null) {
                                    icon = "";
                                }
                                // The function string is the command sent by control cells and
                                // also the car-data key read for data cells.
                                String function = element.optString("function", "");
                                // Elements fill the visible grid row by row. With 3 columns,
                                // element 4 lands at row 1, col 1, which is slot 1 * 4 + 1 = 5.
                                int row = i / cols;
                                int col = i % cols;
                                // Cells are laid out on a fixed 4-column grid
                                int cellIndex = (row * 4) + col;
                                // Since rows and cols are each at most 4 and displayCount is at
                                // most cols * rows, row stays below 4 and cellIndex stays within
                                // 0..15.
                                if (cellIndex < 16) {
                                    views.setViewVisibility(IncallWidgetProvider.rowIds[row], View.VISIBLE);
                                    views.setViewVisibility(IncallWidgetProvider.cellIds[cellIndex], View.VISIBLE);
                                    views.setInt(IncallWidgetProvider.cellIds[cellIndex], "setBackgroundColor", cellColor);
                                    // Label size is 70% of the config font size, so the default 12
                                    // gives 8.4 sp.
                                    views.setTextViewTextSize(IncallWidgetProvider.labelIds[cellIndex], TypedValue.COMPLEX_UNIT_SP, fontSize * 0.7f);
                                    // Any type other than "control", including the default "info",
                                    // is drawn as a data cell.
                                    if (type.equals("control")) {
                                        views.setViewVisibility(IncallWidgetProvider.iconIds[cellIndex], View.VISIBLE);
                                        views.setTextViewText(IncallWidgetProvider.labelIds[cellIndex], label);
                                        views.setViewVisibility(IncallWidgetProvider.dataIds[cellIndex], View.GONE);
                                        int iconRes = getIconRes(icon);
                                        // 0 means an unknown icon name, so the icon view keeps
                                        // whatever image the layout gives it.
                                        if (iconRes != 0) {
                                            views.setImageViewResource(IncallWidgetProvider.iconIds[cellIndex], iconRes);
                                        }
                                        Intent launchIntent = new Intent(context, MainActivity.class);
                                        launchIntent.setAction("com.beltenor.incall_copy.WIDGET_CMD");
                                        // SINGLE_TOP with CLEAR_TOP delivers the tap to an
                                        // existing MainActivity at the top of its task, instead of
                                        // stacking a new instance.
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        launchIntent.putExtra("widget_command", function);
                                        // Intents that differ only in extras count as equal for
                                        // PendingIntent, so each cell needs its own request code,
                                        // or FLAG_UPDATE_CURRENT would make all cells share one
                                        // command. For example, widget 7, slot 5 uses 705.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                                (appWidgetId * 100) + cellIndex, launchIntent,
                                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        views.setOnClickPendingIntent(IncallWidgetProvider.cellIds[cellIndex], pendingIntent);
                                    } else {
                                        views.setViewVisibility(IncallWidgetProvider.iconIds[cellIndex], View.GONE);
                                        views.setTextViewText(IncallWidgetProvider.labelIds[cellIndex], label);
                                        views.setViewVisibility(IncallWidgetProvider.dataIds[cellIndex], View.VISIBLE);
                                        // Returns "--" when car data is absent, the key is missing
                                        // or null, or formatting fails.
                                        String value = getCarDataValue(carData, function);
                                        views.setTextViewText(IncallWidgetProvider.dataIds[cellIndex], value);
                                        // Value text is 60% of the config font size, so 12 gives
                                        // 7.2 sp.
                                        views.setTextViewTextSize(IncallWidgetProvider.dataIds[cellIndex], TypedValue.COMPLEX_UNIT_SP, fontSize * 0.6f);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // This line runs whether or not a config was applied, so the hidden-everything reset
            // always reaches the host.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        /**
         * Maps a config icon name to a drawable, or returns 0 when the name is unknown. The caller
         * replaces a null name with an empty string first, because switching on a null string
         * throws.
         */
        private final int getIconRes(String iconName) {
            switch (iconName) {
                case "lock_open":
                    return R.drawable.ic_lock_open;
                case "lock":
                    return R.drawable.ic_lock;
                case "engine":
                    return R.drawable.ic_engine;
                case "bugle":
                    return R.drawable.ic_bugle;
                case "fan_off":
                    return R.drawable.ic_fan_off;
                case "car_parking_lights":
                    return R.drawable.ic_car_parking_lights;
                case "alarm_light":
                    return R.drawable.ic_alarm_light;
                case "fan":
                    return R.drawable.ic_fan;
                case "engine_off":
                    return R.drawable.ic_engine_off;
                case "page_layout_body":
                    return R.drawable.ic_page_layout_body;
                case "page_layout_header":
                    return R.drawable.ic_page_layout_header;
                case "tray":
                    return R.drawable.ic_tray;
                case "tray_minus":
                    return R.drawable.ic_tray_minus;
                case "tray_remove":
                    return R.drawable.ic_tray_remove;
                default:
                    return 0;
            }
        }

        // Maps a widget key to its car data field and formats the value for display
        private final String getCarDataValue(JSONObject carData, String key) {
            String realKey;
            if (carData == null) {
                return "--";
            }
            try {
                // Translates the widget's snake_case key into the field name used in the car-data
                // JSON. Each case checks equals after the hash match, so a key that only shares a
                // hash, or any key not listed, is looked up unchanged.
                switch (key.hashCode()) {
                    case -1856554720:
                        if (!key.equals("sunroof")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "sunroof";
                            break;
                        }
                    case -1823728198:
                        if (!key.equals("low_beam")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "lowBeam";
                            break;
                        }
                    case -1616501617:
                        if (!key.equals("engine_status")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "engineStatus";
                            break;
                        }
                    case -1504999760:
                        if (!key.equals("trip_mileage")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "igniteCumulativeMileage";
                            break;
                        }
                    case -1452952987:
                        if (!key.equals("remaining_fuel_percent")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "remainingFuel";
                            break;
                        }
                    case -1351502347:
                        if (!key.equals("environmental_temp")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "environmentalTemp";
                            break;
                        }
                    case -1292848378:
                        if (!key.equals("right_rear_door")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "rightRearDoor";
                            break;
                        }
                    case -1255976735:
                        if (!key.equals("vehicle_temperature")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "vehicleTemperature";
                            break;
                        }
                    case -1219777732:
                        if (!key.equals("left_front_door")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "leftFrontDoor";
                            break;
                        }
                    case -1116743161:
                        if (!key.equals("right_front_door")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "rightFrontDoor";
                            break;
                        }
                    case -971273191:
                        if (!key.equals("engine_water_temp")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "engineWaterTemp";
                            break;
                        }
                    case -759058600:
                        if (!key.equals("fan_level")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "airConditioningHairRatings";
                            break;
                        }
                    case -693427156:
                        if (!key.equals("high_beam")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "highBeam";
                            break;
                        }
                    case -669318347:
                        if (!key.equals("passenger_window")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "passengerWindow";
                            break;
                        }
                    case -663858388:
                        if (!key.equals("battery_voltage")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "batteryVoltage";
                            break;
                        }
                    case -643369656:
                        if (!key.equals("right_rear_window")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "rightRearWindow";
                            break;
                        }
                    case -423730905:
                        if (!key.equals("lf_tyre_pressure")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "lfTyrePressure";
                            break;
                        }
                    case -333301665:
                        if (!key.equals("avg_fuel_consumption")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "fuelConsumption100km";
                            break;
                        }
                    case 95451572:
                        if (!key.equals("remaining_range")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "remainedOilMile";
                            break;
                        }
                    case 110640564:
                        if (!key.equals("trunk")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "trunk";
                            break;
                        }
                    case 241773703:
                        if (!key.equals("air_status")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "airStatus";
                            break;
                        }
                    case 457525939:
                        if (!key.equals("left_rear_window")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "leftRearWindow";
                            break;
                        }
                    case 487021619:
                        if (!key.equals("lr_tyre_pressure")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "lrTyrePressure";
                            break;
                        }
                    case 640794308:
                        if (!key.equals("right_rear_door_lock")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "rightRearDoorLock";
                            break;
                        }
                    case 697454007:
                        if (!key.equals("passenger_door_lock")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "passengerDoorLock";
                            break;
                        }
                    case 808031329:
                        if (!key.equals("rf_tyre_pressure")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "rfTyrePressure";
                            break;
                        }
                    case 922875178:
                        if (!key.equals("total_odometer")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "totalOdometer";
                            break;
                        }
                    case 1051192697:
                        if (!key.equals("left_rear_door_lock")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "leftRearDoorLock";
                            break;
                        }
                    case 1194664970:
                        if (!key.equals("engine_speed")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "engineSpeed";
                            break;
                        }
                    case 1500766580:
                        if (!key.equals("vehicle_speed")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "vehicleSpeed";
                            break;
                        }
                    case 1617098693:
                        if (!key.equals("driver_door_lock")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "driverDoorLock";
                            break;
                        }
                    case 1718783853:
                        if (!key.equals("rr_tyre_pressure")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "rrTyrePressure";
                            break;
                        }
                    case 1751869233:
                        if (!key.equals("left_rear_door")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "leftRearDoor";
                            break;
                        }
                    case 1885055134:
                        if (!key.equals("air_recycle")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "airRecycleStatus";
                            break;
                        }
                    case 2008237031:
                        if (!key.equals("driver_window")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "diverWindow";
                            break;
                        }
                    case 2036550306:
                        if (!key.equals("altitude")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "alti";
                            break;
                        }
                    case 2072599831:
                        if (!key.equals("set_temperature")) {
                            realKey = key;
                            break;
                        } else {
                            realKey = "airConditioningSetTemperature";
                            break;
                        }
                    default:
                        realKey = key;
                        break;
                }
                // opt returns null for a missing field and JSONObject.NULL for an explicit JSON
                // null, and both lead to "--".
                Object value = carData.opt(realKey);
                if (value != null) {
                    if (!value.equals(JSONObject.NULL)) {
                        // Formatting switches on the original widget key, not on realKey. Numeric
                        // fields get the value's own text plus a unit, so a stored 22.5
                        // set_temperature becomes "22.5°C".
                        switch (key) {
                            case "air_recycle":
                                // equals(1) matches only an Integer 1, so a value parsed as a Long
                                // or a Double such as 1.0 selects the second label.
                                return value.equals(1) ? "内循环" : "外循环";
                            case "set_temperature":
                                return value + "°C";
                            case "environmental_temp":
                                return value + "°C";
                            case "vehicle_temperature":
                                return value + "°C";
                            case "fan_level":
                                return value + "档";
                            case "trip_mileage":
                                return value + "km";
                            case "remaining_range":
                                return value + "km";
                            case "remaining_fuel_percent":
                                return value + "%";
                            case "battery_voltage":
                                return value + "V";
                            case "engine_speed":
                                // A raw engine speed of 65535 is shown as "--" instead of as a
                                // number.
                                return value.equals(65535) ? "--" : value + "rpm";
                            case "vehicle_speed":
                                return value + "km/h";
                            case "total_odometer":
                                return value + "km";
                            case "engine_water_temp":
                                return value + "°C";
                            case "avg_fuel_consumption":
                                return value + "L/100km";
                            case "altitude":
                                return value + "m";
                            case "engine_status":
                                // Either 1 or 2 selects the first label; every other value selects
                                // the second.
                                return (value.equals(1) || value.equals(2)) ? "运行中" : "熄火";
                            case "air_status":
                                return value.equals(1) ? "开启" : "关闭";
                            case "rf_tyre_pressure":
                            case "rr_tyre_pressure":
                            case "lf_tyre_pressure":
                            case "lr_tyre_pressure":
                                // Tyre pressures are shown as the raw value with no unit appended.
                                return String.valueOf(value);
                            case "trunk":
                                return value.equals(1) ? "已开" : "已关";
                            case "sunroof":
                                return value.equals(1) ? "已开" : "已关";
                            case "passenger_window":
                            case "left_rear_window":
                            case "right_rear_window":
                            case "driver_window":
                                return value.equals(1) ? "已开" : "已关";
                            case "high_beam":
                            case "low_beam":
                                return value.equals(1) ? "已开" : "关闭";
                            case "left_front_door":
                            case "right_front_door":
                            case "left_rear_door":
                            case "right_rear_door":
                                return value.equals(1) ? "已开" : "已关";
                            case "driver_door_lock":
                            case "passenger_door_lock":
                            case "left_rear_door_lock":
                            case "right_rear_door_lock":
                                // Unlike the open/closed fields, the lock fields pick the first
                                // label for 0 and the second for any other value.
                                return value.equals(0) ? "已锁" : "未锁";
                            default:
                                // Keys with no formatting rule, such as an unmapped key found
                                // as-is in the data, show the value's plain toString.
                                return value.toString();
                        }
                    }
                }
                return "--";
            } catch (Exception e) {
                return "--";
            }
        }

        /**
         * Starts the app's own launcher activity with the command and widget id as extras. If the
         * package has no launch intent, nothing is started.
         */
        private final void sendCommandToFlutter(Context context, String function, int widgetId) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                launchIntent.putExtra("widget_command", function);
                launchIntent.putExtra("widget_id", widgetId);
                // NEW_TASK is needed because the context passed in from a broadcast receiver is
                // not an activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }

        // Throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as an unchecked type at the call site, so the original exception is
            // thrown unchanged without a throws clause. The RuntimeException return type only lets
            // callers write throw sneakyThrow(e), so the compiler treats that branch as ending;
            // the method never returns.
            throw (T) thrown;
        }
    }

    /**
     * Redraws each requested widget id in turn; each redraw reads the preferences anew.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int appWidgetId : appWidgetIds) {
            Companion.updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Does nothing beyond the parameter check; no setup is done when the first instance is placed.
     */
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Does nothing beyond the parameter check; no cleanup is done when the last instance is
     * removed.
     */
    public void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(newOptions, "newOptions");
        Companion.updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate,
        // onAppWidgetOptionsChanged and the other callbacks before the custom actions are checked.
        super.onReceive(context, intent);
        if (Intrinsics.areEqual(intent.getAction(), ACTION_BUTTON_CLICK)) {
            String function = intent.getStringExtra(EXTRA_BUTTON_FUNCTION);
            if (function != null) {
                // Falls back to -1 when the sender gave no widget id; the command is forwarded
                // anyway.
                int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1);
                Companion.sendCommandToFlutter(context, function, widgetId);
                return;
            }
            return;
        }
        if (Intrinsics.areEqual(intent.getAction(), ACTION_UPDATE_WIDGET)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, IncallWidgetProvider.class);
            // Asks the manager for every placed instance of this provider, so one broadcast
            // refreshes them all with the latest stored configs and car data.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            Intrinsics.checkNotNull(appWidgetIds);
            for (int appWidgetId : appWidgetIds) {
                Companion.updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}
