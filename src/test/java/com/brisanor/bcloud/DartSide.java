/*
 * Gives a test Dart's end of the channel. Calls into native code go out through the engine's
 * DartExecutor with a Result that records the reply. Every call the native side sends back is
 * appended to received, which tests read and may clear.
 */
package com.brisanor.bcloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/** Plays Dart on an engine's "flutter://NativeApp" channel. */
class DartSide {
    static final String CHANNEL = "flutter://NativeApp";
    static final String NOT_IMPLEMENTED = "not implemented";

    /** Each call that the native side sent to Dart. */
    final List<MethodCall> received = new ArrayList<>();
    private final BinaryMessenger messenger;

    DartSide(FlutterEngine engine) {
        messenger = engine.getDartExecutor();
        messenger.setDartHandler(CHANNEL, received::add);
    }

    /** Sends a call, runs the main looper and returns the reply. */
    Object call(String method, Object argument) {
        // A one-element array, because the anonymous Result cannot assign a local variable.
        Object[] reply = new Object[1];
        messenger.sendToNative(CHANNEL, new MethodCall(method, argument), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                // Mapped to a marker string so that a missing method differs from a success
                // carrying null.
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        // Runs queued main-thread work so that a reply delivered through the main looper has
        // arrived. A call that got no reply returns null, just like success(null).
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** The arguments of the calls named method that the native side sent to Dart. */
    List<Object> argumentsOf(String method) {
        List<Object> arguments = new ArrayList<>();
        for (MethodCall call : received) {
            if (call.method.equals(method)) {
                arguments.add(call.arguments);
            }
        }
        return arguments;
    }
}
