/*
 * On a cold start the launch intent's data string is parked in CustomApplication.initPushMsg
 * before the engine exists. Once the app is running, each new intent with data goes straight to
 * Dart through AppPlugin, and an intent without data is ignored.
 */
package com.brisanor.bcloud;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The launcher activity: opens the Flutter engine with AppPlugin on "flutter://NativeApp". A push
 * message that opens the app arrives as the launch intent's data.
 */
public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before the engine starts, for Dart's "getInitPushMsg".
        if (getIntent().getData() != null) {
            CustomApplication.initPushMsg = getIntent().getDataString();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The plugin is given the activity itself, which the calls that need an activity rely on.
        flutterEngine.getPlugins().add(new AppPlugin(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            AppPlugin.sendPushMsgToFlutter(intent.getDataString());
        }
    }
}
