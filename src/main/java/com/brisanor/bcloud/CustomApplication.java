/*
 * Application subclass that sets up crash reporting, a shared HTTP client, UEHandler and the
 * stored privacy-consent flag at startup, then brings up a push SDK picked from
 * Build.MANUFACTURER. AppPlugin calls initPush, pushTurnOn, pushTurnOff and the preference methods
 * when Dart asks for them. Each of these branches on the same manufacturer checks, with the Xiaomi
 * test first, then vivo, OPPO/OnePlus and Honor. Push SDK callbacks post their results through the
 * main-looper handler before they call AppPlugin's static senders, so the Flutter channel is only
 * touched on the main thread. The consent flag lives in one SharedPreferences file and key, and
 * isCheckPolicy mirrors it in memory.
 */
package com.brisanor.bcloud;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.flutter.app.FlutterApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CustomApplication extends FlutterApplication {
    public static final String TAG = "com.brisanor.bcloud";

    /**
     * AppPlugin's getInitPushMsg reads this and clears it. Null means no message is waiting.
     */
    public static String initPushMsg;
    /**
     * Bound to the main looper, so posted runnables run on the thread the Flutter channel needs.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public static final String agreePolicyConfig = "modeAgreePolicyConfig";
    public static final String agreePolicyConfigKey = "_agreePolicyConfigKey";

    /**
     * False until checkPreferences or initPreferences sets it. It can differ from storage after
     * removePreferencesKey.
     */
    public static boolean isCheckPolicy = false;

    /**
     * Passed with MI_APP_KEY to MiPushClient.registerPush.
     */
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

    /**
     * Passed to CrashReport.initCrashReport in onCreate.
     */
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static final String BUGLY_APP_KEY = "YOUR_BUGLY_APP_KEY";
    /**
     * Passed with OPPO_APP_SECRET to HeytapPushManager.register.
     */
    public static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";
    /**
     * Static and null until onCreate builds it with 2-second connect, write and read timeouts.
     */
    public static OkHttpClient mOkHttpClient;

    public void initPush() {
        // Manufacturer names do not overlap, so at most one branch runs. Devices from any other
        // maker, Huawei included, start no push SDK here.
        if(isMiUI()){
            // Registers only in the main process. A process with the same PID but a different
            // name, such as ":pushservice", is skipped.
            if (shouldInit()) {
                Log.d(TAG, "init Mi Push called 2");
                MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
            }

            Log.d(TAG, "init Mi Push called 3");
            // The logger is installed whether or not registration ran, and it sends SDK logs to
            // Logcat at debug level.
            Logger.setLogger(this, new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    Log.d(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    Log.d(TAG, content);
                }
            });
        }else if(isVivo()){
            initVivoPush();
        }else if(isOppo()){
            initOppoPush();
        }else if(isHonor()){
            initHonorPush();
        }
    }
    @Override
    public void onCreate() {
        // Crash reporting starts first, so failures in the later setup steps get reported.
        super.onCreate();

        //init bugly SDK
        CrashReport.initCrashReport(this, BUGLY_APP_ID, true, new CrashReport.UserStrategy(this));

        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS).build();

        UEHandler.getInstance().initUEHandler(this);

        //设置是否隐私开关的值
        checkPreferences();

        // vivo's client is initialised here at startup. Turning push on and fetching the token
        // wait for initPush. A VivoPushException is printed and startup goes on.
        if(isVivo()){
            //同意隐私协议以后，如果要正常使用 VivoPush 需要同意隐私协议，如果不同意调用会抛异常 VivoPushException，并且不会连接 VivoPush 服务器
            try {
                PushConfig pushConfig = new PushConfig.Builder().agreePrivacyStatement(true).build();
                //初始化 VivoPush 服务
                PushClient.getInstance(this).initialize(pushConfig);
            } catch (VivoPushException e) {
                e.printStackTrace();
            }
        }else if (isOppo()){
            //同意隐私协议以后，直接调起SDK启动推送
            HeytapPushManager.init(this,true);
        }else if(isHonor()){
            // Honor init is skipped on devices that report they do not support Honor push.
            if (HonorPushClient.getInstance().checkSupportHonorPush(this)) {
                HonorPushClient.getInstance().init(this, true);
            }
        }
    }

    public boolean isMiUI(){
        // Compares only the manufacturer string, ignoring case, so "Xiaomi" and "XIAOMI" both
        // match. The ROM itself is not examined.
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }
    public boolean isVivo(){
        return Build.MANUFACTURER.equalsIgnoreCase("vivo");
    }

    public boolean isOppo(){
        // Either of two manufacturer strings routes the device to the Heytap SDK.
        return (Build.MANUFACTURER.equalsIgnoreCase("OnePlus") || Build.MANUFACTURER.equalsIgnoreCase("oppo"));
    }
    
    public boolean isHuawei(){
        return (Build.MANUFACTURER.equalsIgnoreCase("huawei"));
    }
    public boolean isHonor(){
        return (Build.MANUFACTURER.equalsIgnoreCase("honor"));
    }
    /**
     * Walks the running processes. It returns true only when one has this PID and a name equal to
     * the app's main process name, and otherwise returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns push on first. Only a state of 0 goes on to fetch the registration ID, so any other
     * state, or an onFail, sends no token to Dart.
     */
    public void initVivoPush() {
        // 开关回调，此回调用于初始化后修改push开关状态时使用
        PushClient.getInstance(getApplicationContext()).turnOnPush(state -> {
            Log.d(TAG, "Vivo state= " + state);
            if (state == 0){

                PushClient.getInstance(this).getRegId(new IPushQueryActionListener() {
                    @Override
                    public void onSuccess(String regId) {
                        Log.d(TAG, "Vivo regId= " + regId);
                        // The SDK callback thread is not known here, so the token is posted to the
                        // main looper before it reaches the channel.
                        handler.post(() -> {
                            AppPlugin.sendPushTokenToFlutter(regId);
                        });
                    }

                    @Override
                    public void onFail(Integer errState) {
                    }
                });

            }

        });

    }

    public void initOppoPush() {

        // onRegister forwards registerID whatever the response code is. The other callbacks only
        // write logs.
        HeytapPushManager.register(this, OPPO_APP_KEY,
                OPPO_APP_SECRET, new ICallBackResultService(){
                    @Override
                    public void onRegister(int code, String registerID, String packageName, String miniPackageName) {
                        StringBuilder sb=new StringBuilder();
                        sb.append("onRegister() :responseCode:");
                        sb.append(code);
                        sb.append(" registerID:");
                        sb.append(registerID);
                        sb.append(" packageName:"+packageName);
                        sb.append(" miniPackageName:"+miniPackageName);
                        Log.d(TAG, sb.toString());
                        handler.post(() -> {
                            AppPlugin.sendPushTokenToFlutter(registerID);
                        });
                    }
                    // Code 0 with status 0 is logged as normal, and any other pair as an error.
                    public void onGetPushStatus(int code, int status) {
                        if (code == 0 && status == 0) {
                            Log.d(TAG, "Push状态正常" + "code=" + code + ",status=" + status);
                        } else {
                            Log.d(TAG, "Push状态错误" + "code=" + code + ",status=" + status);
                        }
                    }
                    @Override
                    public void onUnRegister(int code, String packageName, String miniPackageName) {
                        StringBuilder sb=new StringBuilder();
                        sb.append("onUnRegister() :responseCode:");
                        sb.append(code);
                        sb.append(" packageName:");
                        sb.append(packageName);
                        sb.append(" miniPackageName:");
                        sb.append(miniPackageName);
                        Log.d(TAG, sb.toString());

                    }

                    @Override
                    public void onError(int code, String errorMsg, String packageName, String miniPackageName) {
                        StringBuilder sb=new StringBuilder();
                        sb.append("onError() :errorCode:");
                        sb.append(code);
                        sb.append(" message:");
                        sb.append(errorMsg);
                        sb.append(" packageName:"+packageName);
                        sb.append(" miniPackageName:"+miniPackageName);
                        Log.d(TAG, sb.toString());
                    }

                    @Override
                    public void onSetPushTime(int code, String pushTime) {
                        Log.d(TAG,"SetPushTime code="+code+",result:"+pushTime);
                    }

                    @Override
                    public void onGetNotificationStatus(int code, int status) {
                        if (code == 0 && status == 0) {
                            Log.d(TAG, "通知状态正常" + "code=" + code + ",status=" + status);
                        } else {
                            Log.d(TAG, "通知状态错误" + "code=" + code + ",status=" + status);
                        }
                    }
                });
    }

    public void initHonorPush(){
        // Asynchronous. A token reaches Dart only on success, and a failure sends nothing.
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                Log.d(TAG, "onSuccess pushToken=" + token);
                handler.post(() -> {
                    AppPlugin.sendPushTokenToFlutter(token);
                });
            }
            @Override
            public void onFailure(int errorCode, String errorString) {

            }
        });
        // The notification-center status is only logged.
        HonorPushClient.getInstance().getNotificationCenterStatus(new HonorPushCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.d(TAG, "onSuccess aBoolean=" + aBoolean);
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
            }
        });
    }

    public void pushTurnOn() {
        // For OPPO, success is reported right after resumePush with no SDK confirmation. vivo maps
        // state 0 to true and anything else to false. Honor maps success and failure directly.
        // Other makers send no receivePushTurnOn at all.
        if(isOppo()) {
            HeytapPushManager.resumePush();
            handler.post(() -> {
                AppPlugin.sendPushTurnOnToFlutter(true);
            });
            Log.d(TAG, "OPPO HeytapPushManager.resumePush()");
        }else if(isVivo()) {
            PushClient.getInstance(getApplicationContext()).turnOnPush(state -> {
                Log.d(TAG, "Vivo state= " + state);
                if (state == 0){
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOnToFlutter(true);
                    });
                }else{
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOnToFlutter(false);
                    });
                }
            });

        }else if(isHonor()) {
            HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOnToFlutter(true);
                    });
                }
                @Override
                public void onFailure(int errorCode, String errorString) {
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOnToFlutter(false);
                    });

                }
            });
        }
    }

    public void pushTurnOff() {
        // Mirrors pushTurnOn: OPPO reports true at once, vivo maps state 0 to true, Honor maps its
        // callbacks, and other makers get no callback.
        if(isOppo()) {
            HeytapPushManager.pausePush();
            handler.post(() -> {
                AppPlugin.sendPushTurnOffToFlutter(true);
            });
            Log.d(TAG, "OPPO HeytapPushManager.pausePush()");
        }else if(isVivo()) {
            PushClient.getInstance(getApplicationContext()).turnOffPush(state -> {
                Log.d(TAG, "Vivo state= " + state);
                if (state == 0){
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOffToFlutter(true);
                    });
                }else{
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOffToFlutter(false);
                    });
                }
            });
        }else if(isHonor()) {
            HonorPushClient.getInstance().turnOffNotificationCenter(new HonorPushCallback<Void>(){
                @Override
                public void onSuccess(Void aVoid) {
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOffToFlutter(true);
                    });
                }
                @Override
                public void onFailure(int errorCode, String errorString) {
                    handler.post(() -> {
                        AppPlugin.sendPushTurnOffToFlutter(false);
                    });
                }
            });
        }
    }
    /**
     * 写入SharePrefernce 数据
     */
    public void initPreferences(boolean value) {
        // The in-memory flag changes before the write, so readers in this process see the new
        // value even if commit fails.
        isCheckPolicy = value;
        SharedPreferences.Editor editor = getSharedPreferences(agreePolicyConfig, Context.MODE_PRIVATE).edit();
        editor.putBoolean(agreePolicyConfigKey, value);
        // commit() writes synchronously, so the choice is on disk before AppPlugin sends its
        // reply.
        editor.commit();

    }

    /**
     * 检查是否已经存储过隐私开关
     */
    public void checkPreferences() {
        SharedPreferences preferences = getSharedPreferences(agreePolicyConfig, Context.MODE_PRIVATE);
        // A missing key reads as false, so a fresh install counts as not yet agreed.
        isCheckPolicy = preferences.getBoolean(agreePolicyConfigKey, false);

    }

    public void removePreferencesKey() {
        // Removes only the stored key. isCheckPolicy keeps its current value until
        // checkPreferences runs again, and that run will read false.
        SharedPreferences.Editor editor = getSharedPreferences(agreePolicyConfig, Context.MODE_PRIVATE).edit();
        editor.remove(agreePolicyConfigKey);
        editor.commit();
    }
}
