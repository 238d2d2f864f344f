/*
 * Stand-in for Flutter's DartExecutor, the engine's BinaryMessenger. It plays Dart's side: it records
 * every call native sends, by channel, and delivers a call from Dart to the channel's handler.
 */
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /**
     * Flutter's DartExecutor keeps no such record; here every sent call stays listed under its
     * channel, channels in first-send order.
     */
    public final Map<String, List<MethodCall>> sent = new LinkedHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void send(String channel, MethodCall call) {
        if (!sent.containsKey(channel)) {
            sent.put(channel, new ArrayList<MethodCall>());
        }
        sent.get(channel).add(call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Dart calls a method on the channel; with no handler there, the call is not implemented. */
    public void deliver(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
