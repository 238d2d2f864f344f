/* Stand-in for Flutter's BinaryMessenger. No codec: calls travel as MethodCall objects. */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, MethodCall call);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
