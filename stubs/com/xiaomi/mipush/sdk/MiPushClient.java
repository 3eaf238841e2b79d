// Stand-in for Xiaomi's push service: registering issues a registration id worked out from the
// app id, app key and package, and hands the "register" result to the app's PushMessageReceiver
// by a broadcast, as the service does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        String packageName = context.getPackageName();
        String regId = UUID.nameUUIDFromBytes(
                (appId + ':' + appKey + ':' + packageName).getBytes(StandardCharsets.UTF_8)).toString();
        Logger.log("registerPush " + packageName + " regId=" + regId);
        MiPushCommandMessage result = new MiPushCommandMessage(
                COMMAND_REGISTER, 0, new ArrayList<>(Collections.singletonList(regId)));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(packageName)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE, result));
    }
}
