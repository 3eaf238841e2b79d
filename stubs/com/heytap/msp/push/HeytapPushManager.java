// Stand-in for OPPO's push service. It keeps whether it is initialised and whether push is paused.
// Registering answers onRegister with a register id worked out from the app key, secret and
// package, or onError when init has not run.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {
    public static final int ERROR_NOT_INITIALISED = -2;

    private static Context context;
    private static boolean paused;

    public static void init(Context appContext, boolean needLog) {
        context = appContext.getApplicationContext();
    }

    public static void register(Context appContext, String appKey, String appSecret,
                                ICallBackResultService callback) {
        String packageName = appContext.getPackageName();
        if (context == null) {
            callback.onError(ERROR_NOT_INITIALISED, "init has not run", packageName, null);
            return;
        }
        String registerId = UUID.nameUUIDFromBytes((appKey + ':' + appSecret + ':' + packageName)
                .getBytes(StandardCharsets.UTF_8)).toString();
        // This stub answers at once with a locally derived id, whereas the real SDK answers later
        // with an id from its server.
        callback.onRegister(0, registerId, packageName, null);
    }

    public static void resumePush() {
        paused = false;
    }

    public static void pausePush() {
        paused = true;
    }
}
