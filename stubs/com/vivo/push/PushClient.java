// Stand-in for vivo's push service. It keeps whether it is initialised (which needs the privacy
// statement agreed) and whether push is on, and answers from that. Turning push on issues the
// registration id, worked out from the package name, and hands it to the app's
// OpenClientPushMessageReceiver by a broadcast.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_NOT_INITIALISED = 101;
    public static final int STATE_PUSH_OFF = 102;

    private static PushClient instance;

    private final Context context;
    private boolean initialised;
    private boolean pushOn;

    private PushClient(Context context) {
        this.context = context;
    }

    /** One client for the application that asks for it. */
    public static synchronized PushClient getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PushClient(application);
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (!config.isAgreePrivacyStatement()) {
            throw new VivoPushException("the privacy statement is not agreed");
        }
        initialised = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialised) {
            listener.onStateChanged(STATE_NOT_INITIALISED);
            return;
        }
        pushOn = true;
        // The real SDK gets the registration id from its server, but here it is ready at once.
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId()));
        listener.onStateChanged(STATE_SUCCESS);
    }

    public void turnOffPush(IPushActionListener listener) {
        if (!initialised) {
            listener.onStateChanged(STATE_NOT_INITIALISED);
            return;
        }
        pushOn = false;
        listener.onStateChanged(STATE_SUCCESS);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (!initialised) {
            listener.onFail(STATE_NOT_INITIALISED);
        } else if (!pushOn) {
            listener.onFail(STATE_PUSH_OFF);
        } else {
            listener.onSuccess(regId());
        }
    }

    private String regId() {
        return UUID.nameUUIDFromBytes(("vivo:" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8)).toString();
    }
}
