/*
 * Receives vivo push SDK callbacks by overriding four methods of OpenClientPushMessageReceiver,
 * and only writes each payload or registration ID to the debug log under TAG; nothing is stored or
 * passed to other code.
 */
package com.brisanor.bcloud;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG="com.brisanor.bcloud";

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        Log.d(TAG, "Vivo onTransmissionMessage= " + message.getMessage());

    }

    /**
     * The regId is only logged here and is not forwarded to AppPlugin, unlike the Xiaomi
     * registration path.
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        //VIVO推送regId回调
        Log.d(TAG, "Vivo onReceiveRegId2= " + regId);
    }

    @Override
    public void onForegroundMessageArrived(UPSNotificationMessage msg) {

        Log.d(TAG, "Vivo 收到前台不展示消息 onForegroundMessageArrived= " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Log.d(TAG, "Vivo 收到onclick消息 onNotificationMessageClicked= " + msg.getContent());
    }
}
