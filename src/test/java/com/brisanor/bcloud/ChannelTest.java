/*
 * Drives MainActivity's channel as Dart would, through DartSide, and checks each answer against
 * Robolectric's shadows of the notification, location and package managers and of started
 * activities. Most tests open the activity with no launch intent. Two build a bare FlutterEngine
 * with the application as the plugin's context, to show which calls depend on having an activity.
 */
package com.brisanor.bcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;

/** Jobs 6 to 13: the channel calls that MainActivity's AppPlugin answers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow lets tests read posted notifications and switch the app's notification permission
     * on and off.
     */
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    private static ActivityController<MainActivity> open(Intent launch) {
        // A null intent gives a plain launch with no push message.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static DartSide dartOf(ActivityController<MainActivity> controller) {
        return new DartSide(controller.get().getFlutterEngine());
    }

    @Test
    public void launchPushMessageIsHandedOverOnceAndLaterOnesGoToDart() {
        ActivityController<MainActivity> controller =
                open(new Intent(Intent.ACTION_VIEW, Uri.parse("bcloud://push/1")));
        DartSide dart = dartOf(controller);
        // The launch data is handed over once, and the second call gets null, so a message is not
        // replayed when Dart asks again.
        assertEquals("bcloud://push/1", dart.call("getInitPushMsg", null));
        assertNull(dart.call("getInitPushMsg", null));

        // A later intent reaches the running activity through onNewIntent and is sent to Dart as
        // receivePushMsg instead of being stored.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bcloud://push/2")));
        assertEquals(List.of("bcloud://push/2"), dart.argumentsOf("receivePushMsg"));
    }

    @Test
    public void showRequestNotificationPostsOneAndOpensSettingsWhenNotificationsAreOff() {
        DartSide dart = dartOf(open(null));
        assertEquals("", dart.call("showRequestNotification", "first"));
        // The notification is posted with id 1 on the "default" channel, with the argument as its
        // text.
        Notification posted = notifications.getNotification(1);
        assertEquals("default", posted.getChannelId());
        assertEquals("first", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Notifications are enabled, so no settings screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());

        notifications.setNotificationsEnabled(false);
        // With notifications off, the call still posts under the same id and replaces the first
        // (one notification, text "second"). It also opens the app's notification settings.
        dart.call("showRequestNotification", "second");
        assertEquals(1, notifications.getAllNotifications().size());
        assertEquals("second", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationSettingsAndChannelState() {
        DartSide dart = dartOf(open(null));
        assertEquals("true", dart.call("getNotificationEnabled", null));
        // Per channel the answer is false before the "default" channel exists, true once
        // showRequestNotification has created it, and false for a channel made with
        // IMPORTANCE_NONE.
        assertFalse(AppPlugin.isNotificationEnabled(app, "default"));
        dart.call("showRequestNotification", "body");
        assertTrue(AppPlugin.isNotificationEnabled(app, "default"));
        notificationManager.createNotificationChannel(new NotificationChannel("muted", "muted", NotificationManager.IMPORTANCE_NONE));
        assertFalse(AppPlugin.isNotificationEnabled(app, "muted"));

        dart.call("gotoNotificationSetting", null);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Where no screen takes the notification settings, the app details page opens instead.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.getPackageName(), null));
        // checkActivities(true) makes startActivity fail for intents that nothing resolves. Only
        // the details intent gets a ResolveInfo, so the notification settings launch fails and the
        // plugin falls back to the details page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, new ResolveInfo());
        shadowOf(app).checkActivities(true);
        dart.call("gotoNotificationSetting", null);
        assertEquals(details.getData(), shadowOf(app).getNextStartedActivity().getData());

        // The app-wide switch overrides the channel: with notifications off, even the existing
        // "default" channel reports false.
        notifications.setNotificationsEnabled(false);
        assertEquals("false", dart.call("getNotificationEnabled", null));
        assertFalse(AppPlugin.isNotificationEnabled(app, "default"));
    }

    @Test
    public void gpsStateAndSettings() {
        DartSide dart = dartOf(open(null));
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // checkGPS follows only the GPS provider's state as the shadow sets it.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("true", dart.call("checkGPS", null));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("false", dart.call("checkGPS", null));

        dart.call("gotoGPSSetting", null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // With the application as its context the settings screen opens in a new task.
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new AppPlugin(app));
        assertEquals("", new DartSide(engine).call("gotoGPSSetting", null));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void leavingTheAppAndTheLocaleNeedTheActivity() {
        ActivityController<MainActivity> controller = open(null);
        DartSide dart = dartOf(controller);
        assertEquals("fr", dart.call("getSystemLocale", null));
        dart.call("backDesktop", null);
        // backDesktop starts an activity with the HOME category.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("", dart.call("moveTaskToBack", null));
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());

        // With the application as its context the plugin answers but does nothing.
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new AppPlugin(app));
        DartSide appDart = new DartSide(engine);
        assertEquals("", appDart.call("getSystemLocale", null));
        assertEquals("", appDart.call("backDesktop", null));
        assertEquals("", appDart.call("moveTaskToBack", null));
        // Nothing was started by backDesktop on the application context.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void brandChecksIgnoreCase() {
        DartSide dart = dartOf(open(null));
        // Upper-case XIAOMI still counts as Mi and mixed-case Huawei as Huawei, so the checks
        // compare the maker ignoring case.
        ShadowBuild.setManufacturer("XIAOMI");
        assertEquals("true", dart.call("isMiBrand", null));
        assertEquals("false", dart.call("isHuaweiBrand", null));
        ShadowBuild.setManufacturer("Huawei");
        assertEquals("false", dart.call("isMiBrand", null));
        assertEquals("true", dart.call("isHuaweiBrand", null));
    }

    @Test
    public void unknownMethodsAndSendsWithoutAnEngine() {
        ActivityController<MainActivity> controller = open(null);
        DartSide dart = dartOf(controller);
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("noSuchMethod", null));
        // With the engine attached, a send returns true and reaches Dart with a string argument.
        assertTrue(AppPlugin.sendPushTurnOnToFlutter(true));
        assertEquals(List.of("true"), dart.argumentsOf("receivePushTurnOn"));

        // After destroy, each send returns false and nothing more reaches Dart; received keeps
        // only the one earlier call.
        controller.destroy();
        assertFalse(AppPlugin.sendPushTokenToFlutter("token"));
        assertFalse(AppPlugin.sendPushMsgToFlutter("message"));
        assertFalse(AppPlugin.sendPushTurnOffToFlutter(false));
        assertEquals(1, dart.received.size());
        // The plugin no longer answers on the channel, so an incoming call comes back as not
        // implemented.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("getInitPushMsg", null));
    }
}
