// Stand-in for Honor's push service. It is there only on an Honor phone, keeps whether it is
// initialised and whether the notification centre is on, and answers from that; each request
// fails while init has not run. The push token is worked out from the package name.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HonorPushClient {
    public static final int ERROR_NOT_INITIALISED = 8001;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context context;
    private boolean notificationCenterOn = true;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        // This stub checks only the maker name, whereas the real check asks whether the phone
        // supports the push service.
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInitEnabled) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (failsUninitialised(callback)) return;
        // Returned at once and derived locally, whereas the real SDK gets the token from its
        // server.
        callback.onSuccess(UUID.nameUUIDFromBytes(("honor:" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8)).toString());
    }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) {
        if (failsUninitialised(callback)) return;
        callback.onSuccess(notificationCenterOn);
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        if (failsUninitialised(callback)) return;
        notificationCenterOn = true;
        callback.onSuccess(null);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        if (failsUninitialised(callback)) return;
        notificationCenterOn = false;
        callback.onSuccess(null);
    }

    private boolean failsUninitialised(HonorPushCallback<?> callback) {
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALISED, "init has not run");
            return true;
        }
        return false;
    }
}
