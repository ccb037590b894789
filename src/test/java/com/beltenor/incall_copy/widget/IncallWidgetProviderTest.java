/*
 * Tests the home-screen widget provider under Robolectric. Each test first writes the widget
 * configurations and the car data as JSON into the shared preferences file. It then places a
 * widget at a size in dp, with a bind followed by an update broadcast, and reads the view tree the
 * shadow manager holds for that id. Helpers look up views by resource name, so assertions walk the
 * sixteen cell_N slots and the row_N containers. Click tests read the next started activity from
 * the application's shadow to check what MainActivity receives.
 */
package com.beltenor.incall_copy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.incall_copy.MainActivity;
import com.beltenor.incall_copy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IncallWidgetProviderTest {
    /**
     * A single enabled configuration with a control element first and an info element bound to
     * vehicle_speed, so the control renders in cell 0 and the info element in cell 1.
     */
    private static final String LOCK_AND_SPEED = "[{\"isEnabled\":true,\"elements\":["
            + "{\"type\":\"control\",\"label\":\"Lock\",\"icon\":\"lock\",\"function\":\"lock\"},"
            + "{\"type\":\"info\",\"label\":\"Speed\",\"function\":\"vehicle_speed\"}]}]";

    /**
     * Robolectric builds a fresh application for each test, so preferences and bound widgets from
     * one test do not reach the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * commit writes synchronously, so the next broadcast sees the values. Passing null for a value
     * removes that key, which is how tests cover absent preferences.
     */
    private void writePrefs(String configs, String carData) {
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.widget_configs", configs)
                .putString("flutter.widget_car_data", carData)
                .commit();
    }

    /**
     * Only the maximum width and height in dp are set, and these are the values the grid tests
     * vary.
     */
    private static Bundle size(int widthDp, int heightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
        return options;
    }

    /** Places a widget as a launcher does: binds it at a size, then the system's update broadcast. */
    private View place(int appWidgetId, int widthDp, int heightDp) {
        // Binding with the size options comes before the update broadcast, so the widget already
        // has its size when it is first rendered.
        manager.bindAppWidgetIdIfAllowed(appWidgetId, new ComponentName(app, IncallWidgetProvider.class),
                size(widthDp, heightDp));
        // Sends the update exactly as the system does, with a one-element id array and the
        // provider named explicitly.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, IncallWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId}));
        // The shadow keeps this view in step with later updates to the same id, which is why tests
        // can reuse it after further broadcasts.
        return shadowOf(manager).getViewFor(appWidgetId);
    }

    /**
     * Receivers run on the main looper, so idling it delivers the broadcast before the assertions
     * run.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View widget, String name) {
        return ((TextView) widget.findViewById(id(name))).getText().toString();
    }

    private static boolean shown(View widget, String name) {
        return widget.findViewById(id(name)).getVisibility() == View.VISIBLE;
    }

    /**
     * Resolving ids by name lets loops build names such as cell_7. An unknown name resolves to 0.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.beltenor.incall_copy");
    }

    /**
     * Sixteen slots cover the largest grid of four by four.
     */
    private static int visibleCells(View widget) {
        int count = 0;
        for (int i = 0; i < 16; i++) {
            count += shown(widget, "cell_" + i) ? 1 : 0;
        }
        return count;
    }

    /**
     * Label and function are the same, so assertions can read the function back from the label.
     * For example, ("a","b") gives [{"type":"info","label":"a","function":"a"},{...b...}], with a
     * comma only between elements.
     */
    private static String infoElements(String... functions) {
        StringBuilder elements = new StringBuilder();
        for (String function : functions) {
            elements.append(elements.length() == 0 ? "" : ",")
                    .append("{\"type\":\"info\",\"label\":\"").append(function)
                    .append("\",\"function\":\"").append(function).append("\"}");
        }
        return "[" + elements + "]";
    }

    @Test
    public void showsControlAndInfoCellsFromPreferences() {
        writePrefs(LOCK_AND_SPEED, "{\"vehicleSpeed\":60}");
        // At 150 by 80 dp, exactly the two elements show.
        View widget = place(1, 150, 80);

        assertEquals("Lock", text(widget, "cell_label_0"));
        ImageView icon = widget.findViewById(R.id.cell_icon_0);
        assertEquals(R.drawable.ic_lock, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A control cell keeps its data text hidden.
        assertFalse(shown(widget, "cell_data_0"));
        assertEquals("Speed", text(widget, "cell_label_1"));
        assertEquals("60km/h", text(widget, "cell_data_1"));
        assertEquals(2, visibleCells(widget));
    }

    @Test
    public void resizeRendersTheNewGrid() {
        // Six info elements, of which only one fits in 40 by 40 dp.
        writePrefs("[{\"isEnabled\":true,\"elements\":" + infoElements("a", "b", "c", "d", "e", "f") + "}]", "{}");
        View widget = place(1, 40, 40);
        assertEquals(1, visibleCells(widget));

        Bundle larger = size(200, 130);
        // The stored options are updated before the options-changed broadcast, which also carries
        // the new size.
        manager.updateAppWidgetOptions(1, larger);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(app, IncallWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, larger));

        assertEquals(6, visibleCells(widget));
        // three columns: the fourth element opens the second row
        assertEquals("d", text(widget, "cell_label_4"));
        // Slots are laid out four per row, so row index times four plus column gives the slot.
        // Element 3 ("d") in a three-column grid lands in slot 1*4+0 = 4, and row_2 must be
        // visible.
        assertTrue(shown(widget, "row_2"));
    }

    @Test
    public void updateBroadcastShowsNewCarData() {
        writePrefs(LOCK_AND_SPEED, "{\"vehicleSpeed\":60}");
        View widget = place(1, 150, 80);
        writePrefs(LOCK_AND_SPEED, "{\"vehicleSpeed\":95}");

        // The broadcast names no widget id. The test expects the widget that is already placed to
        // be refreshed with the new speed.
        broadcast(new Intent(IncallWidgetProvider.ACTION_UPDATE_WIDGET).setPackage(app.getPackageName()));

        assertEquals("95km/h", text(widget, "cell_data_1"));
    }

    @Test
    public void tappingAControlStartsMainActivityWithItsFunction() {
        // Car data is absent here, which shows that taps do not depend on it.
        writePrefs(LOCK_AND_SPEED, null);
        View widget = place(1, 150, 80);

        // Robolectric fires the pending intent attached to the cell.
        widget.findViewById(R.id.cell_0).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.beltenor.incall_copy.WIDGET_CMD", started.getAction());
        assertEquals("lock", started.getStringExtra("widget_command"));
    }

    @Test
    public void buttonClickBroadcastStartsTheLauncherActivity() {
        // Sends the click broadcast directly, without a widget view, to check how the extras are
        // carried over.
        broadcast(new Intent(IncallWidgetProvider.ACTION_BUTTON_CLICK).setPackage(app.getPackageName())
                .putExtra(IncallWidgetProvider.EXTRA_BUTTON_FUNCTION, "engine")
                .putExtra(IncallWidgetProvider.EXTRA_WIDGET_ID, 7));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("engine", started.getStringExtra("widget_command"));
        // The default of -1 makes a missing widget_id extra fail the assertion.
        assertEquals(7, started.getIntExtra("widget_id", -1));
    }

    @Test
    public void actionReceiverStartsMainActivityOnlyWithACommand() {
        // With no command extra, no activity may start.
        broadcast(new Intent().setClass(app, WidgetActionReceiver.class));
        assertNull(shadowOf(app).getNextStartedActivity());

        broadcast(new Intent().setClass(app, WidgetActionReceiver.class).putExtra("command", "bugle"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bugle", started.getStringExtra("widget_command"));
    }

    @Test
    public void gridIsClampedToOneToFourCellsEachWay() {
        // Seventeen elements, one more than a full grid holds.
        String seventeen = infoElements("a", "b", "c", "d", "e", "f", "g", "h",
                "i", "j", "k", "l", "m", "n", "o", "p", "q");
        writePrefs("[{\"isEnabled\":true,\"elements\":" + seventeen + "}]", "{}");

        // A 10 by 10 dp widget still gets one cell, and 1000 by 1000 stops at sixteen. Element q
        // never shows, and p fills the last slot.
        assertEquals(1, visibleCells(place(1, 10, 10)));
        View large = place(2, 1000, 1000);
        assertEquals(16, visibleCells(large));
        assertEquals("p", text(large, "cell_label_15"));
    }

    @Test
    public void widgetIdPicksAmongEnabledConfigsOnly() {
        // Only the first and fourth configurations count as enabled, because a false or missing
        // isEnabled is skipped. Ids 1, 2 and 3 give first, second and then first again.
        writePrefs("[{\"isEnabled\":true,\"elements\":" + infoElements("first") + "},"
                + "{\"isEnabled\":false,\"elements\":" + infoElements("disabled") + "},"
                + "{\"elements\":" + infoElements("unset") + "},"
                + "{\"isEnabled\":true,\"elements\":" + infoElements("second") + "}]", "{}");

        assertEquals("first", text(place(1, 40, 40), "cell_label_0"));
        assertEquals("second", text(place(2, 40, 40), "cell_label_0"));
        assertEquals("first", text(place(3, 40, 40), "cell_label_0"));
    }

    @Test
    public void noEnabledConfigLeavesEveryCellHidden() {
        // Both preference keys are absent.
        writePrefs(null, null);
        assertEquals(0, visibleCells(place(1, 300, 300)));

        writePrefs("[{\"isEnabled\":false,\"elements\":" + infoElements("a") + "}]", "{}");
        View widget = place(2, 300, 300);
        assertEquals(0, visibleCells(widget));
        // With nothing to show, even the first row stays hidden.
        assertFalse(shown(widget, "row_1"));
    }

    @Test
    public void carDataIsMappedAndFormatted() {
        // engine_speed and air_recycle appear twice, so slots 1–2 and 5–6 each show the same
        // value. driver_window reads the diverWindow key.
        String configs = "[{\"isEnabled\":true,\"elements\":" + infoElements("vehicle_speed", "engine_speed",
                "engine_speed", "driver_door_lock", "passenger_door_lock", "air_recycle", "air_recycle",
                "engine_status", "set_temperature", "fan_level", "driver_window", "remaining_range",
                "battery_voltage", "unknown_key") + "}]";
        writePrefs(configs, "{\"engineSpeed\":65535,\"driverDoorLock\":0,\"passengerDoorLock\":1,"
                + "\"airRecycleStatus\":1,\"engineStatus\":2,\"airConditioningSetTemperature\":22,"
                + "\"airConditioningHairRatings\":3,\"diverWindow\":1,\"remainedOilMile\":null,"
                + "\"batteryVoltage\":12.5,\"unknown_key\":\"raw\"}");
        View widget = place(1, 300, 300);

        // Expected texts by slot: a missing key (vehicle speed), an engineSpeed of 65535 and a
        // null remainedOilMile all show "--". unknown_key shows its raw value unchanged.
        String[] expected = {"--", "--", "--", "已锁", "未锁", "内循环", "内循环", "运行中", "22°C", "3档",
            "已开", "--", "12.5V", "raw"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("cell " + i, expected[i], text(widget, "cell_data_" + i));
        }

        // A second widget rendered with other car data checks the other branches: engineSpeed 800
        // shows "800rpm", and airRecycleStatus 0 switches the text.
        writePrefs(configs, "{\"engineSpeed\":800,\"airRecycleStatus\":0}");
        widget = place(2, 300, 300);
        assertEquals("800rpm", text(widget, "cell_data_1"));
        assertEquals("外循环", text(widget, "cell_data_5"));

        // With no car data stored at all, every data cell falls back to "--".
        writePrefs(configs, null);
        assertEquals("--", text(place(3, 300, 300), "cell_data_0"));
    }
}
