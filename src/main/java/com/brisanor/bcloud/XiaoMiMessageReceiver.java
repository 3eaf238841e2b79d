/*
 * Handles Xiaomi push SDK callbacks for clicked and arrived notifications, command results and the
 * registration result. Each callback copies values from the SDK message into instance fields. Only
 * a successful register reported through onReceiveRegisterResult passes the registration ID
 * onward, by posting AppPlugin.sendPushTokenToFlutter to the main thread. onCommandResult records
 * the same register ID but does not forward it.
 */
package com.brisanor.bcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    /**
     * Set from the first command argument when a register succeeds with result code 0; the posted
     * runnable in onReceiveRegisterResult reads it.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();

        Log.d("DemoMessageReceiver","onNotificationMessageClicked called，msg:" + mMessage);
        // At most one of topic, alias or user account is recorded, checked in that order; a
        // message carrying both a topic and an alias updates mTopic and leaves mAlias unchanged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d("DemoMessageReceiver","onNotificationMessageArrived called");
        mMessage = message.getContent();

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

        Log.d("DemoMessageReceiver","onCommandResult called"+message);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Guards against a null or short argument list: with a single argument, cmdArg1 holds it
        // and cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch changes state only when the result code is 0; any other code, or a command
        // string matching no branch, leaves every field unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.d("onCommandResult","mRegId: "+mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }
        /**
         * Acts only on the register command; with result code 0 it stores the ID and hands it to
         * AppPlugin.
         */
        @Override
        public void onReceiveRegisterResult (Context context, MiPushCommandMessage message){

            Log.d("DemoMessageReceiver","onReceiveRegisterResult called"+message);
            String command = message.getCommand();
            List<String> arguments = message.getCommandArguments();
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
     if("register".equals(command)){
                if (message.getResultCode() == 0L) {
                    mRegId = cmdArg1;
                    // The post to a Handler on the main Looper runs sendPushTokenToFlutter on the
                    // main thread; the runnable reads mRegId when it runs rather than when it is
                    // posted.
                    Log.d("onReceiveRegisterResult","mRegId: "+mRegId);

                    // 使用 Handler 在主线程中运行代码
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppPlugin.sendPushTokenToFlutter(mRegId);
                        }
                    });
                }
            }
        }
    }
