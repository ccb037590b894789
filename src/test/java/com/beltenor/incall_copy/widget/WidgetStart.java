/*
 * Drives the widget from files given as system properties. It stores both JSON texts, binds widget
 * id 1 at the requested size, and renders it with an update broadcast. It then walks the sixteen
 * slots in order: info cells print their label and data, while control cells print their label and
 * icon and are tapped. Each tap's intent goes to a single MainActivity, so later taps pass through
 * onNewIntent. Nothing is asserted; the printed lines are the result.
 */
package com.beltenor.incall_copy.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.incall_copy.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: plays the app (writes the two preferences from JSON files) and the home screen
 * (places one widget at a size in dp, then taps its controls), and prints what the widget shows.
 * Run by: mvn -q test -Dtest=WidgetStart -Dconfigs=FILE -DcarData=FILE [-DwidthDp=N -DheightDp=N]
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If the configs or carData property is missing, Path.of receives null and the run fails
        // before anything is stored.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.widget_configs", Files.readString(Path.of(System.getProperty("configs"))))
                .putString("flutter.widget_car_data", Files.readString(Path.of(System.getProperty("carData"))))
                .commit();

        Bundle size = new Bundle();
        // Integer.getInteger falls back to 300 by 160 dp when a property is absent or not a
        // number.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, Integer.getInteger("widthDp", 300));
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.getInteger("heightDp", 160));
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        manager.bindAppWidgetIdIfAllowed(1, new ComponentName(app, IncallWidgetProvider.class), size);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, IncallWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        ShadowLooper.idleMainLooper();

        View widget = shadowOf(manager).getViewFor(1);
        ActivityController<MainActivity> activity = null;
        for (int i = 0; i < 16; i++) {
            ViewGroup cell = widget.findViewById(app.getResources().getIdentifier("cell_" + i, "id", app.getPackageName()));
            if (cell.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Children are read by position: 0 is the icon, 1 the label and 2 the data text.
            ImageView icon = (ImageView) cell.getChildAt(0);
            String label = ((TextView) cell.getChildAt(1)).getText().toString();
            // A cell with a hidden icon is printed as an info cell and is not tapped.
            if (icon.getVisibility() != View.VISIBLE) {
                System.out.printf("cell %d: %s = %s%n", i, label, ((TextView) cell.getChildAt(2)).getText());
                continue;
            }
            // A missing drawable gives 0, which prints as "no icon".
            int iconRes = icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
            System.out.printf("cell %d: %s [%s]%n", i, label,
                    iconRes == 0 ? "no icon" : app.getResources().getResourceEntryName(iconRes));
            cell.performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The first tap builds the activity through onCreate. Later taps reuse it through
            // newIntent, which replaces its intent and refreshes the text.
            activity = activity == null
                    ? Robolectric.buildActivity(MainActivity.class, started).setup()
                    : activity.newIntent(started);
            // The first child of the content frame is the TextView that MainActivity passed to
            // setContentView.
            System.out.printf("  tap -> %s, action %s, widget_command %s; MainActivity shows \"%s\"%n",
                    started.getComponent().getShortClassName(), started.getAction(),
                    started.getStringExtra("widget_command"),
                    ((TextView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0)).getText());
        }
    }
}
