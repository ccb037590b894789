package com.beltenor.incall_copy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the app's Flutter activity: the Flutter engine and the app's Dart code can't run
 * here, so this plain Activity only shows the widget command it receives.
 */
public class MainActivity extends Activity {
    private TextView commandView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandView = new TextView(this);
        setContentView(commandView);
        showCommand(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCommand(intent);
    }

    private void showCommand(Intent intent) {
        commandView.setText("widget_command: " + intent.getStringExtra("widget_command"));
    }
}
