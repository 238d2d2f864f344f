/*
 * The instance is created eagerly. register binds the channel to an engine's Dart executor, and a
 * later register replaces it, so events then go only to the newest engine.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Sends native events to Dart: post(name, value) is a call named after the event on the event
 * channel of the registered engine. Events posted before an engine is registered are dropped.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private MethodChannel channel;

    public static EventBus get() {
        return INSTANCE;
    }

    public void register(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "com.melsanor.sophon/event");
    }

    public void post(String name, Object value) {
        if (channel != null) {
            // Sent without a result callback, so nothing waits for Dart's reply.
            channel.invokeMethod(name, value);
        } else {
            LogUtils.d("EventBus", "dropped, no engine yet: " + name);
        }
    }
}
