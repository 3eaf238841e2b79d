/*
 * Connects a Flutter MethodChannel to Android notification, location, launcher, locale,
 * privacy-consent and push features. Dart calls come in through MethodCallHandlerImpl, which picks
 * a branch by method name and replies with a string, an empty string or "true"/"false". The
 * channel sits in a static field: onAttachedToEngine sets it and onDetachedFromEngine clears it.
 * The static send methods use that field to push tokens and toggle results back to Dart, and they
 * return false while no engine is attached. A null constructor Context means no channel is ever
 * created, and many branches require the Application object to be a CustomApplication.
 */
package com.brisanor.bcloud;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * A Flutter plugin that serves Dart calls and also exposes static helpers, so CustomApplication
 * can use them without holding a plugin instance.
 */
public class AppPlugin implements FlutterPlugin, PluginRegistry.ActivityResultListener, ActivityAware {
    private static final String TAG = "AppPlugin";
    /**
     * This is the context given at construction, and it is the only one the handler ever sees,
     * because the activity callbacks below do not replace it.
     */
    private Context context;
    private static final String CHANNEL_NAME = "flutter://NativeApp";
    /**
     * The field is static so the push callbacks in CustomApplication can reach the channel. If
     * several plugin instances attach, the last one to attach owns it.
     */
    private static MethodChannel channel;

    public AppPlugin(Context context) {
        this.context = context;
    }

    /**
     * Keeps the context it was built with. Branches that need an Activity check with instanceof,
     * and the rest go through the application context.
     */
    private static class MethodCallHandlerImpl implements MethodChannel.MethodCallHandler {
        public MethodChannel.Result result;
        private Context context;
        private boolean hasReply;

        public MethodCallHandlerImpl(Context context) {
            this.context = context;
        }

        @Override
        public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
            this.result = result;
            hasReply = false;
            // Each branch replies exactly once. The only non-success reply is notImplemented, for
            // unknown method names.
            switch (call.method) {
                // Replies with the pending message, which may be null, and then clears it. A
                // second call before a new message is stored therefore gets null.
                case "getInitPushMsg":
                    Log.i(TAG, "getInitPushMsg" + CustomApplication.initPushMsg);
                    result.success(CustomApplication.initPushMsg);
                    if (CustomApplication.initPushMsg != null) {
                        CustomApplication.initPushMsg = null;
                    }
                    break;
                case "initPush":
                    ((CustomApplication)context.getApplicationContext()).initPush();
                    result.success("");
                    break;
                case "showRequestNotification":
                    if (context != null) {
                        // The argument must be a String or null. Any other Dart type makes this
                        // cast throw.
                        String body = (String) call.arguments;
                        showNotification(context, body);
                    }
                    result.success("");
                    break;
                case "gotoNotificationSetting":
                    if (context != null) {
                        gotoNotificationSetting(context);
                    }
                    result.success("");
                    break;
                case "gotoGPSSetting":
                    if (context != null) {
                        openGPSSetting(context);
                    }
                    result.success("");
                    break;
                case "checkGPS":
                    // Booleans are sent as the strings "true" and "false", so the Dart side has to
                    // compare text.
                    result.success(isGPSEnabled(context) ? "true" : "false");
                    break;
                case "getNotificationEnabled":
                    result.success(isNotificationEnabled(context.getApplicationContext()) ? "true" : "false");
                    break;
                case "backDesktop":
                    // Does anything only when the plugin was built with an Activity. It still
                    // replies "" in either case.
                    if (context instanceof Activity) {
                        goHomeAction((Activity) context);
                    }
                    result.success("");
                    break;
                case "moveTaskToBack":
                    // The reply is sent before the task moves to the background, so the Dart
                    // caller gets its result before the app leaves the foreground.
                    result.success("");
                    if (context instanceof Activity) {
                        ((Activity) context).moveTaskToBack(true);
                    }
                    break;
                case "getSystemLocale":
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Configuration config = activity.getResources().getConfiguration();
                        // Gives only the language code from the first locale in the configuration,
                        // for example "zh" for a Chinese locale, with no country part.
                        String language = config.locale.getLanguage();
                        result.success(language);
                    } else {
                        result.success("");
                    }
                    break;

                case "isMiBrand":
                    Log.i(TAG, "isMiBrand");
                    // This decision rests only on Build.MANUFACTURER; see
                    // CustomApplication.isMiUI.
                    result.success(((CustomApplication)context.getApplicationContext()).isMiUI()?"true":"false");
                    break;
                case "isHuaweiBrand":
                    Log.i(TAG, "isHuaweiBrand");
                    result.success(((CustomApplication)context.getApplicationContext()).isHuawei()?"true":"false");
                    break;

                case "refusePolicy":
                    Log.i(TAG, "refusePolicy");
                    ((CustomApplication)context.getApplicationContext()).initPreferences(false);
                    result.success("");
                    break;
                case "agreePolicy":
                    Log.i(TAG, "agreePolicy");
                    ((CustomApplication)context.getApplicationContext()).initPreferences(true);
                    result.success("");
                    break;
                case "removePolicy":
                    Log.i(TAG, "removePolicy");
                    ((CustomApplication)context.getApplicationContext()).removePreferencesKey();
                    result.success("");
                    break;
                case "pushTurnOn":
                    Log.i(TAG, "pushTurnOn");
                    ((CustomApplication)context.getApplicationContext()).pushTurnOn();
                    result.success("");
                    break;
                case "pushTurnOff":
                    Log.i(TAG, "pushTurnOff");
                    ((CustomApplication)context.getApplicationContext()).pushTurnOff();
                    result.success("");
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // With a null context no channel is created, so every invoke call returns false for the
        // life of this engine.
        if (context != null) {
            channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
            channel.setMethodCallHandler(new MethodCallHandlerImpl(context));
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel == null) return;
        // Removes the handler before the reference is dropped, so no call reaches a handler that
        // belongs to a detached engine.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    /**
     * 发送Push Token 给Flutter
     * @param token .
     */
    public static boolean sendPushTokenToFlutter(String token) {
        // The token goes to Dart as the "receivePushToken" method. The result is false when no
        // channel is attached.
        return invoke("receivePushToken", token);
    }
    /**
     * 发送Push Message 给Flutter
     * @param msg .
     */
    public static boolean sendPushMsgToFlutter(String msg) {
        return invoke("receivePushMsg", msg);
    }
    /**
     * 开启Push
     * @param success .
     */
    public static boolean sendPushTurnOnToFlutter(boolean success) {
        // The flag is sent as the string "true" or "false", the same convention the handler uses
        // for its replies.
        return invoke("receivePushTurnOn", success?"true":"false");

    }
    /**
     * 关闭Push
     * @param success .
     */
    public static boolean sendPushTurnOffToFlutter(boolean success) {
        return invoke("receivePushTurnOff", success?"true":"false");
    }

    /**
     * Sends without waiting for an answer. A true result means only that a channel existed, not
     * that Dart handled the call. CustomApplication posts every call to the main looper before it
     * gets here.
     */
    private static boolean invoke(String method, String params) {
        if (channel == null) return false;
        channel.invokeMethod(method, params);
        return true;
    }


    /**
     * The activity binding is not kept, so the handler's context never changes after construction.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    /**
     * Returning false leaves activity results for other listeners to handle.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Starting the HOME category intent brings the launcher to the front without finishing this
     * activity. The null check guards against a null Activity.
     */
    public static void goHomeAction(Activity context) {
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Checks only the app-wide notification switch and ignores the state of individual
        // channels.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Example: with the app switch on, a channel the user set to importance NONE gives false, and
     * so does an unknown channel ID.
     */
    public static boolean isNotificationEnabled(Context context, String channelID) {
        // 1. Check the application's notification switch. If it is turned off, return false directly.
        final NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context.getApplicationContext());
        final boolean isSwitchOn = notificationCompat.areNotificationsEnabled();
        if (!isSwitchOn) {
            return false;
        }

        // 2. On Android O or higher, also check whether the given notification channel is turned off.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels do not exist below Android O, so there the app switch alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelID);
            return notificationChannel != null && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public static void showNotification(Context context, String body) {
        // If notifications are off, the settings screen opens, but the notification is still built
        // and posted afterwards.
        if (!isNotificationEnabled(context)) {
            gotoNotificationSetting(context);
        }
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Re-creating a channel whose ID already exists does not change the importance the user
        // chose for it.
        String channelId = "default";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            final String channelName = "name";
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
            // setDefaults replaces its earlier value, so DEFAULT_ALL is the one that takes effect
            // in this builder.
            notification = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                    .setContentText(body)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setPriority(4)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setTicker("悬浮通知")
                    .setFullScreenIntent(null, false)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                    .setContentText(body)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .build();
        }
        // The fixed ID 1 makes each new notification replace the previous one.
        notificationManager.notify(1, notification);
    }


    /**
     * On Android O and above this opens the app's notification page. Below O the try block starts
     * nothing and throws nothing, so no screen opens. The catch falls back to the app details page
     * when the first launch throws.
     */
    public static void gotoNotificationSetting(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent();
                // NEW_TASK is needed because the context may be an application context, not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the application details page
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // This builds a URI of the form "package:<package name>", which the details-settings
            // action uses to pick the app.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Returns false when the system gives no LocationManager. Only the GPS provider counts, not
     * network location.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * NEW_TASK lets the launch work from a non-Activity context. An exception thrown by the launch
     * is not caught here.
     */
    public static void openGPSSetting(Context context){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
