/*
 * Turns a broadcast carrying a "command" string extra into a MainActivity launch with that string
 * as the widget_command extra, the same extra the widget's control cells send. A null intent or
 * missing command is ignored, and a failing start is swallowed.
 */
package com.beltenor.incall_copy.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltenor.incall_copy.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetActionReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (intent == null) {
            return;
        }
        String command = intent.getStringExtra("command");
        if (command == null) {
            return;
        }
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.putExtra("widget_command", command);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(launchIntent);
        } catch (Exception e) {
        }
    }
}
