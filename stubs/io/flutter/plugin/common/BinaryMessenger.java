// Stand-in for the Flutter engine's BinaryMessenger. It routes MethodCall objects by channel name
// instead of encoded bytes: the native side's MethodChannel registers its handler here, and
// whoever plays Dart sends calls to it and receives the calls that the native side invokes.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, Consumer<MethodCall>> dartHandlers = new HashMap<>();

    void setNativeHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    /** Dart's side: receives each call that the native side invokes on the channel. */
    public void setDartHandler(String channel, Consumer<MethodCall> handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart's side: sends a call to the native handler; with none, the reply is notImplemented. */
    public void sendToNative(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            // Runs the handler at once on the caller's thread, so the reply comes before this
            // returns; Flutter delivers platform messages asynchronously on the platform thread.
            handler.onMethodCall(call, reply);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        Consumer<MethodCall> handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.accept(call);
        }
    }
}
