/*
 * Launches MainActivity from system properties, then sends each listed channel call through
 * DartSide. For each call it prints the reply, the calls the native side sent back to Dart and the
 * activities it started. At the end it prints every notification still posted.
 */
package com.brisanor.bcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;

/**
 * Starts the app the way Android does (CustomApplication and MainActivity from the manifest) and
 * plays Dart on its channel. Not picked up by `mvn test`; the README's start command runs it:
 * -Dmaker the phone maker, -Ddata the launch data string, -Dcalls the channel calls, comma
 * separated, each a method name or method=argument.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {

    @Test
    public void start() {
        // Set before the lazily loaded application starts, so CustomApplication sees this maker;
        // without -Dmaker it is "unknown".
        ShadowBuild.setManufacturer(System.getProperty("maker", "unknown"));
        String data = System.getProperty("data", "");
        // No -Ddata, or an empty one, launches with no push message.
        Intent launch = data.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Application app = activity.getApplication();
        System.out.println("started " + app.getClass().getSimpleName() + " and "
                + activity.getClass().getSimpleName() + " on " + Build.MANUFACTURER);

        DartSide dart = new DartSide(activity.getFlutterEngine());
        // Splitting an empty property gives one empty string, and "a,,b" gives an empty middle
        // entry; both are skipped.
        for (String call : System.getProperty("calls", "").split(",")) {
            if (call.isEmpty()) continue;
            // The limit of 2 splits at the first = only, so "showRequestNotification=a=b" sends
            // the argument "a=b". The argument is always a string or null.
            String[] methodAndArgument = call.split("=", 2);
            Object argument = methodAndArgument.length > 1 ? methodAndArgument[1] : null;
            System.out.println(methodAndArgument[0] + " -> " + dart.call(methodAndArgument[0], argument));
            for (MethodCall sent : dart.received) {
                System.out.println("  to Dart: " + sent.method + " " + sent.arguments);
            }
            // Cleared after each call so that the next one prints only what it caused.
            dart.received.clear();
            // Drains the queue of started activities, printing each action.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  started activity: " + started.getAction());
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            System.out.println("notification " + posted.getId() + ": "
                    + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
